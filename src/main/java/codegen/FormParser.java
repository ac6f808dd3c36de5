/*
 * Scans JSP text tag by tag into FormObject records. parse resets state and loops over nextTag,
 * which advances a shared index, skips HTML and JSP comments, and switches insideForm on html:form
 * tags. Tags inside a form go to setAttr, which either starts a new FormObject or adds a widget to
 * the latest one.
 */
package codegen;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormParser {
  protected String form;
  protected int index;
  protected boolean insideForm;
  protected Hashtable hash = new Hashtable();
  protected Vector vec = new Vector();
  protected static final String
    [] beginCommentTag = {
      "!--", "%--"
    },
    endCommentTag = {
      "-->", "--%>"
    },
    formStateTags = {
      "<html:form", "</html:form"
    };
  protected static final boolean []formState = { true, false };
  protected static final String []attr = {
    "property", "value", "multiple", "name", "action"
  };

  public FormParser() {
    form = "";
    index = 0;
    insideForm = false;
  }

  public void parse(String content) {
    String tag;

      reset();
      form = content;
      // nextTag sets insideForm before returning. So the opening html:form tag already counts as
      // inside and reaches setAttr, while the closing tag does not.
      while ( (tag = nextTag()) != null) {
        if (isInsideForm()) {
          if (tag.startsWith("<html:")) {
            int id = FormElement.pickTag(tag);
            if (id >= 0) {
              setAttr(tag, id);
            }
          }
        }
      }
  }

  public FormObject[] getFormObjects() {
    // Returns null rather than an empty array when no form with an action was found.
    return vec.size() > 0? (FormObject[]) vec.toArray(new FormObject[1]): null;
  }

  public String nextTag() {
    while (true) {
      if (index >= form.length()) {
        return null;
      }
      char ch = form.charAt(index++);
      if (ch == '<') {
        break;
      }
    }
    // skip comment tags (both actual and JSP)
    for (int ii = 0; ii < beginCommentTag.length; ii++) {
      // A comment is read through its matching end marker and discarded, and the search restarts
      // after it.
      if (form.startsWith(beginCommentTag[ii], index)) {
        readTag(endCommentTag[ii]);
        return nextTag();
      }
    }
    String tag = readTag(">");
    for (int ii = 0; ii < formStateTags.length; ii++) {
      if (tag.startsWith(formStateTags[ii])) {
        insideForm = formState[ii];
        break;
      }
    }
    return tag;
  }

  protected String readTag(String endTag) {
    String tag = "<";
    // The tag runs from '<' through endTag inclusive. If endTag is absent, the rest of the input
    // is taken and index moves to the end, so the next nextTag returns null.
    int tmpIndex = form.indexOf(endTag, index);
    if (tmpIndex >= 0) {
      tag += form.substring(index, tmpIndex + endTag.length());
      index = tmpIndex + endTag.length();
    } else {
      tag += form.substring(index);
      index = form.length();
    }
    return tag;
  }

  public boolean isInsideForm() {
    return insideForm;
  }

  public boolean setAttr(String tag, int id) {
    hash.clear();
    for (int ii = 0; ii < attr.length; ii++) {
      int attrIndex, valueStart, valueEnd;
      // The name must follow whitespace. Its value is the text between the first two double quotes
      // after '='.
      Matcher attrName = Pattern.compile("\\s" + attr[ii] + "\\s*=").matcher(tag);
      attrIndex = attrName.find()? attrName.start(): -1;
      if (attrIndex >= 0) {
        valueEnd = tag.indexOf('=', attrIndex);
        valueStart = tag.indexOf('"', valueEnd);
        valueEnd = tag.indexOf('"', valueStart + 1);
        if (valueStart >= 0 && valueEnd >= 0) {
          String value = tag.substring(valueStart + 1, valueEnd);
          hash.put(attr[ii], value);
        }
      }
    }
    FormObject formObject = null;
    // a form tag starts a new form object named by its "action";
    // any other widget is added to the latest form object
    if (id == FormElement.formFE) {
      String action = (String) hash.get("action");
      if (action != null) {
        formObject = new FormObject(action);
        vec.add(formObject);
      }
    } else {
      if (!vec.isEmpty()) {
        formObject = (FormObject) vec.lastElement();
      }
    }
    // Widgets are added only after some form has started, and a multibox is always marked
    // multiple. The method returns true only when a widget was recorded.
    if (formObject != null && id != FormElement.formFE) {
      formObject.add(id, (String) hash.get("property"), (String) hash.get("value"),
                     id == FormElement.multiboxFE? "multiple":
                     (String) hash.get("multiple"));
      return true;
    }
    return false;
  }

  protected void reset() {
    index = 0;
    insideForm = false;
    vec.clear();
  }
}
