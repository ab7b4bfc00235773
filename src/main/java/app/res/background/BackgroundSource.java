package app.res.background;

import java.util.Locale;

/**
 * Web sources of header images, one topic each. An image is asked for at a size:
 * http://backgrounds.example/TOPIC/WIDTHxHEIGHT.jpg.
 */
public enum BackgroundSource {

  NATURE("nature"),
  CITY("city"),
  SPACE("space"),
  ABSTRACT("abstract");

  private final String topic;

  BackgroundSource(String topic) {
    this.topic = topic;
  }

  /** The URL of an image of this topic; a key, when given, goes with it. */
  public String buildUrl(String apiKey, int width, int height) {
    String url = String.format(Locale.ENGLISH, "http://backgrounds.example/%s/%dx%d.jpg", topic, width, height);
    return apiKey == null ? url : url + "?key=" + apiKey;
  }

  /** The sources take no key: null. */
  public static String getApiKey() {
    return null;
  }
}
