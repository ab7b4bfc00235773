/*
 * Opens a chooser for writing a support email to one address, with a prefilled body of diagnostic
 * details. sendEmail forwards to sendEmailWithDetails and leaves the remaining parameters at their
 * defaults. sendEmailWithDetails builds a mailto SENDTO intent and fills its text from
 * buildEmailBody. buildEmailBody adds the package name, version, device, OS release, API level,
 * the screen size from getScreenResolution, the language and the SKU list.
 */
package app.email

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.WindowManager
import java.util.Locale

object EmailSender {

    @JvmStatic
    fun sendEmail(context: Context, email: String, subject: String, skus: List<String>?) {
        // The defaults apply here: the current locale's language, a prompt line as the reason, and
        // no description.
        sendEmailWithDetails(context, email, subject, skus)
    }

    @JvmStatic
    fun sendEmailWithDetails(
        context: Context,
        email: String,
        subject: String,
        skus: List<String>? = null,
        language: String? = Locale.getDefault().language,
        reason: String? = "Reason for contacting support:",
        description: String? = null
    ) {
        // ACTION_SENDTO with bare mailto: data offers only apps that handle email, and the
        // recipient goes in EXTRA_EMAIL as an array.
        val intent = Intent(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, buildEmailBody(context, reason, skus, language, description))

        val chooser = Intent.createChooser(intent, null)
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from such a context without it throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    private fun getScreenResolution(context: Context): String {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val realSize = Point()
        // getRealSize reports the full display, including areas covered by system bars, so a 1080
        // by 2400 panel gives "1080x2400".
        display.getRealSize(realSize)

        val width = realSize.x
        val height = realSize.y

        return "${width}x$height"
    }

    private fun buildEmailBody(
        context: Context,
        reason: String?,
        skus: List<String>?,
        language: String?,
        description: String?
    ): String {
        // If the lookup fails, pInfo stays null, and the version line then reads "App Version:
        // null".
        var pInfo: PackageInfo? = null
        try {
            pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val emailBodyBuilder = StringBuilder()
        emailBodyBuilder.append(reason ?: "")
        // The blank lines leave room for the user's text above the separator and the diagnostics.
        emailBodyBuilder.append("\n\n\n\n")
        emailBodyBuilder.append("_________")
        emailBodyBuilder.append("\n")
        emailBodyBuilder.append("App ID: ")
        emailBodyBuilder.append(context.packageName)
        emailBodyBuilder.append("\n")
        emailBodyBuilder.append("App Version: ")
        emailBodyBuilder.append(pInfo?.versionName)
        emailBodyBuilder.append("\n")
        emailBodyBuilder.append("Device: ")
        emailBodyBuilder.append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
        emailBodyBuilder.append(", OS: ").append(Build.VERSION.RELEASE)
        emailBodyBuilder.append(", API: ").append(Build.VERSION.SDK_INT)
        emailBodyBuilder.append(", Display: ").append(getScreenResolution(context))
        // The language line is skipped when the language is null or empty, so "en" yields
        // "Language: en".
        if (!language.isNullOrEmpty()) {
            emailBodyBuilder.append("\n")
            emailBodyBuilder.append("Language: ")
            emailBodyBuilder.append(language)
        }
        emailBodyBuilder.append("\n")
        emailBodyBuilder.append("IAP: ")
        // For example, skus ["a", "b"] give "IAP: Yes [a, b]", while null or an empty list give
        // "IAP: No".
        if (skus == null || skus.isEmpty()) {
            emailBodyBuilder.append("No")
        } else {
            emailBodyBuilder.append("Yes [")
            emailBodyBuilder.append(TextUtils.join(", ", skus))
            emailBodyBuilder.append("]")
        }

        if (!description.isNullOrEmpty()) {
            emailBodyBuilder.append("\n")
            emailBodyBuilder.append(description)
        }
        return emailBodyBuilder.toString()
    }
}
