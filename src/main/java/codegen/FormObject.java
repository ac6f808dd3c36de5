/*
 * Groups the widgets of one form under a name, in the order they were added.
 */
package codegen;

import java.util.Vector;

public class FormObject {
  protected String name;
  protected Vector vec;
  public FormObject(String name) {
    this.name = name;
    vec = new Vector();
  }

  public String getName() {
      return name;
  }

  public int getSize() {
    return vec.size();
  }

  public void add(int id, String property, String value,
                  String multiple)
  {
    // if id is negative we don't know what this widget is..
    if (id >= 0) {
      // Any non-null multiple string marks the element as multiple, whatever its text.
      vec.add(new FormElement(id, property, value, multiple != null));
    }
  }

  public FormElement get(int index) {
    return index < vec.size() ? (FormElement) vec.get(index) : null;
  }
}
