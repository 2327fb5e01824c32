package broadcast;

/**
 * 剪裁目标APP的 content class 值
 */
public class BroadcastActions {
  /**
   * Each value is the content class string of the ContentClass constant of the same name, so the
   * two always agree. These are the content class values of the clip target apps.
   */
  public static final String SAMSUNG_SNOTE = ContentClass.SAMSUNG_SNOTE.getContentClass();
  public static final String LG_QMEMO = ContentClass.LG_QMEMO.getContentClass();
  public static final String WEB_CLIP = ContentClass.WEB_CLIP.getContentClass();
  public static final String POST_WEB_CLIP = ContentClass.POST_WEB_CLIP.getContentClass();
  public static final String SUPER_NOTE = ContentClass.SUPER_NOTE.getContentClass();
  public static final String RICH_EVERMIND = ContentClass.RICH_EVERMIND.getContentClass();
  public static final String WECHAT_CLIP = ContentClass.WECHAT_CLIP.getContentClass();
  public static final String WECHAT_CLIP_DISABLE = ContentClass.WECHAT_CLIP_DISABLE.getContentClass();
  public static final String WECHAT_CLIP_POST = ContentClass.WECHAT_CLIP_POST.getContentClass();
  public static final String WECHAT_CLIP_POST_DISABLE = ContentClass.WECHAT_CLIP_POST_DISABLE.getContentClass();
  public static final String AUTO_ABSTRACT = ContentClass.AUTO_ABSTRACT.getContentClass();
  /**
   * The super note's value, which the app writes both as a note's content class and as its source: an intent
   * carrying it is taken as is, without reading the note's own value from the database.
   */
  public static final String targetW = ContentClass.SUPER_NOTE.getContentClass();
  /** The source attribute of the notes the app makes itself ("mobile.android", as the other note makers set it). */
  public static final String targetY = "mobile.android";
  /** The source application of the notes made in the web app (the review page opens them in the mind-map editor). */
  public static final String CONTENT_APP_NAME_WEB = "web";
}
