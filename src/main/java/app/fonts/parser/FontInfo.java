/*
 * Reads a TrueType or OpenType file with FontBox and keeps its display name, family, subfamily,
 * weight class and the text of its standard ligatures. fromFile parses the file, and the
 * constructor copies everything out before the font is closed, so afterwards the object holds only
 * strings and numbers.
 */
package app.fonts.parser;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.NameRecord;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.ttf.model.GsubData;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Names, weight and ligatures of a TrueType or OpenType font file, read with FontBox.
 */
public class FontInfo {

  private final String name;
  private final String family;
  private final String subfamily;
  private final int weight;
  private final List<String> ligatures = new ArrayList<>();

  private FontInfo(TrueTypeFont font) throws IOException {
    String fullName = null;
    if (font.getNaming() != null) {
      for (NameRecord record : font.getNaming().getNameRecords()) {
        // The first full-name record that has a string wins; without one, the font's own name is
        // used below.
        if (record.getNameId() == NameRecord.NAME_FULL_FONT_NAME && record.getString() != null) {
          fullName = record.getString();
          break;
        }
      }
      family = font.getNaming().getFontFamily();
      subfamily = font.getNaming().getFontSubFamily();
    } else {
      family = null;
      subfamily = null;
    }
    name = fullName != null ? fullName : font.getName();
    OS2WindowsMetricsTable os2 = font.getOS2Windows();
    // Without an OS/2 table the weight is the normal class.
    weight = os2 != null ? os2.getWeightClass() : OS2WindowsMetricsTable.WEIGHT_CLASS_NORMAL;
    // the standard ligatures ("liga"), as the characters each one replaces
    GsubData gsub = font.getGsubData();
    CmapLookup cmap = font.getUnicodeCmapLookup(false);
    if (gsub.isFeatureSupported("liga") && cmap != null) {
      // Each entry is the glyph sequence one ligature replaces; mapping each glyph to its first
      // character code turns, say, the glyphs of f and i into "fi".
      for (List<Integer> glyphs : gsub.getFeature("liga").getAllGlyphIdsForSubstitution()) {
        StringBuilder text = new StringBuilder();
        for (int glyph : glyphs) {
          List<Integer> codes = cmap.getCharCodes(glyph);
          if (codes == null || codes.isEmpty()) {
            // A single glyph without a character code drops the whole ligature rather than keeping
            // part of its text.
            text = null;
            break;
          }
          text.appendCodePoint(codes.get(0));
        }
        if (text != null) ligatures.add(text.toString());
      }
    }
  }

  public static FontInfo fromFile(File file) throws IOException {
    // try-with-resources closes the parsed font as soon as the constructor returns or throws.
    try (TrueTypeFont font = new TTFParser().parse(new RandomAccessReadBufferedFile(file))) {
      return new FontInfo(font);
    }
  }

  public String getName() {
    return name;
  }

  public String getFamily() {
    return family;
  }

  public String getSubfamily() {
    return subfamily;
  }

  public int getWeight() {
    return weight;
  }

  /**
   * Returns the list itself, so changes made to it show in this object.
   */
  public List<String> getLigatures() {
    return ligatures;
  }
}
