/*
 * Holds one parsed widget, with its type id, property name, value and multiple flag, plus lookups
 * between type ids and widget names.
 */
package codegen;

public class FormElement {
  // supported form elements currently
  public static final int
    textFE = 0,
    passwordFE = 1,
    checkboxFE = 2,
    radioFE = 3,
    fileFE = 4,
    buttonFE = 5,
    textareaFE = 6,
    selectFE = 7,
    hiddenFE = 8,
    multiboxFE = 9,
    formFE = 10;

  /**
   * Entries are ordered so that each constant above is its own index; for example, type[selectFE]
   * is "select".
   */
  public static final String type[] = {
    "text", "password", "checkbox", "radio", "file",
    "button", "textarea", "select", "hidden",
    "multibox", "form"
  };

  protected int id;
  protected String name;
  protected String value;
  protected boolean multi;

  public FormElement(int id, String name, String value, boolean multi) {
    this.id = id;
    this.name = name;
    this.multi = multi;
    this.value = value;
  }

  static public int toId(String widget) {
    int ii;

    for (ii = 0; ii < type.length; ii++) {
      if (widget.compareTo(type[ii]) == 0) {
        return ii;
      }
    }

    return -1;
  }

  /**
   * Callers pass a tag starting with "<html:", and those six characters are dropped. For
   * <html:text property="a"/>, the word before the first whitespace, '/' or '>' is text, giving 0.
   * Unknown words give -1.
   */
  static public int pickTag(String tag) {
    int ii;
    // This is the type of widget we might have
    String widget = tag.substring(6).split("[\\s/>]", 2)[0];

    for (ii = 0; ii < type.length; ii++) {
      if (widget.equals(type[ii])) {
        return ii;
      }
    }

    return -1;
  }

  static public String toWidget(int id) {
    return (id >= 0 && id < type.length)? type[id]: null;
  }

  // getters
  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean getMulti() {
    return multi;
  }
}
