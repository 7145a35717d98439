/*
 * Plain data holder that Gson fills field by field from styles.json. Boxed types such as Boolean
 * and Integer let an unset field stay null, so a false or 0 in the asset can be told apart from no
 * value.
 */
package net.synoto.android.models;

/** A cell look, named by id; a node picks one with its Style.Id property. Unset fields are null. */
public class NodeStyle {
  public String id;
  public Boolean leftIcon;
  public Integer cellWidth;
  public String src;
  public String divColour;
  public String bgColour;
  public String margin;
  public String padding;
  public Float backgroundBorderRadius;
  public String titleFontName;
  public Integer titleFontSize;
  public String titleFontColour;
  public String titleTextAlign;
  public Boolean textFormatMarkdown;
  public String titleTextStyle;
  public String subtitleFontName;
  public Integer subtitleFontSize;
  public String subtitleFontColour;
  public String subtitleTextAlign;
  public String subTitleTextStyle;
  public String borderSides;
  public String borderColour;
  public Integer borderWidth;
  public Boolean retainAspectRatio;
  public String imageScaleType;
}
