package app.network.validation

/** Thrown by [UrlValidator.isReachable] when the server answers 403 or 404. */
class ValidationException(message: String) : Exception(message)
