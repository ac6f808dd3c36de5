/*
 * Checks BeanGenerator and FormParser on Struts html:form pages given as strings. REGISTER holds
 * one of each widget kind, so a single generated bean shows every field type, initializer and
 * reset line. The generate helper parses with UserPageForm as the user bean name and returns only
 * the per-form beans. Other tests cover the command-line main, two forms on one page, pages with
 * no form, skipped comments, and matching of whole tag and attribute names.
 */
package codegen;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

public class BeanGeneratorTest {
  /**
   * The sex radio appears twice, with values f and m; the password and hidden fields carry value
   * attributes, while the file field has none.
   */
  static final String REGISTER =
    "<html:form action=\"register.do\">\n"
    + "<html:text property=\"name\"/><html:password property=\"pw\" value=\"secret\"/>\n"
    + "<html:checkbox property=\"agree\"/><html:radio property=\"sex\" value=\"f\"/>\n"
    + "<html:radio property=\"sex\" value=\"m\"/><html:hidden property=\"step\" value=\"1\"/>\n"
    + "<html:textarea property=\"notes\"/><html:select property=\"colours\" multiple=\"true\">\n"
    + "<html:option value=\"red\">Red</html:option></html:select>\n"
    + "<html:multibox property=\"tags\" value=\"a\"/><html:file property=\"photo\"/>\n"
    + "<html:submit/></html:form>\n";

  static String generate(String page) {
    BeanGenerator generator = new BeanGenerator();
    // parse must run before any getter, and the user bean it builds is thrown away here.
    generator.parse(page, "UserPageForm");
    return generator.getFormBean();
  }

  @Test
  public void mainPrintsTheBeanOfEachFile() throws Exception {
    // main gets two files and must print one bean for each, named from that file's form action.
    File a = File.createTempFile("page", ".jsp"), b = File.createTempFile("page", ".jsp");
    a.deleteOnExit();
    b.deleteOnExit();
    try (FileWriter w = new FileWriter(a)) { w.write(REGISTER); }
    try (FileWriter w = new FileWriter(b)) {
      w.write("<html:form action=\"login.do\"><html:text property=\"user\"/></html:form>");
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // System.out is restored in the finally block, so an exception in main does not leave later
    // output captured.
    PrintStream saved = System.out;
    System.setOut(new PrintStream(out));
    try {
      BeanGenerator.main(new String[] {a.getPath(), b.getPath()});
    } finally {
      System.setOut(saved);
    }
    String printed = out.toString();
    assertTrue(printed.contains("public class registerForm extends ActionForm {"));
    assertTrue(printed.contains("public class loginForm extends ActionForm {"));
    assertTrue(printed.contains("public String getUser() { return user; }"));
  }

  @Test
  public void eachWidgetKindGetsItsTypeAndDefault() {
    String bean = generate(REGISTER);
    // A field with no value attribute starts as "", while a value such as pw's "secret" becomes
    // the initializer.
    assertTrue(bean.contains("private String name = \"\";"));
    assertTrue(bean.contains("private String pw = \"secret\";"));
    assertTrue(bean.contains("private boolean agree = false;"));
    assertTrue(bean.contains("public void setAgree(boolean agree) { this.agree = agree; }"));
    // The first radio's value f becomes the default, and indexOf equal to lastIndexOf proves the
    // field is declared only once.
    assertTrue(bean.contains("private String sex = \"f\";"));
    assertEquals("one member for radios of one property",
                 bean.indexOf("private String sex"), bean.lastIndexOf("private String sex"));
    assertTrue(bean.contains("private String step = \"1\";"));
    assertTrue(bean.contains("private String notes = \"\";"));
    // A multiple select and a multibox both map to a String[] that starts empty.
    assertTrue(bean.contains("private String[] colours = new String[0];"));
    assertTrue(bean.contains("private String[] tags = new String[0];"));
    assertTrue(bean.contains("private FormFile photo;"));
    // The slice runs from reset( to validate(, so these checks see only the reset body, which must
    // therefore come before validate.
    String reset = bean.substring(bean.indexOf("public void reset("), bean.indexOf("public ActionErrors validate("));
    assertTrue(reset.contains("pw = \"secret\";") && reset.contains("agree = false;")
               && reset.contains("tags = new String[0];"));
    assertFalse("a file has no reset default", reset.contains("photo"));
  }

  @Test
  public void twoFormsGiveTwoBeansAndOneUserBean() {
    BeanGenerator generator = new BeanGenerator();
    generator.parse(REGISTER + "<html:form action=\"search.do\"><html:text property=\"query\"/></html:form>",
                    "UserPageForm");
    // getFormBean holds one class per form, while getUserBean is a single class merging the
    // properties of both forms.
    String forms = generator.getFormBean(), user = generator.getUserBean();
    assertTrue(forms.contains("class registerForm ") && forms.contains("class searchForm "));
    assertArrayEquals(new String[] {"register.do", "search.do"}, generator.getActionNames());
    assertArrayEquals(new String[] {"registerForm", "searchForm"}, generator.getBeanNames());
    // Splitting on "public class " gives one more piece than the number of matches, so the minus
    // one counts the classes.
    assertEquals(1, user.split("public class ").length - 1);
    assertTrue(user.contains("public class UserPageForm extends ActionForm {"));
    assertTrue(user.contains("private String name = \"\";") && user.contains("private String query = \"\";"));
    String reset = user.substring(user.indexOf("public void reset("));
    assertTrue(reset.contains("name = \"\";") && reset.contains("query = \"\";"));
  }

  @Test
  public void aPageWithNoFormGivesNull() {
    BeanGenerator generator = new BeanGenerator();
    // A widget outside any html:form yields no bean, so all three getters return null.
    generator.parse("<html><body><html:text property=\"outside\"/></body></html>", "UserPageForm");
    assertNull(generator.getFormBean());
    assertNull(generator.getUserBean());
    assertNull(generator.getBeanNames());
  }

  @Test
  public void commentsAreSkippedAndTheTagAfterThemIsRead() {
    String plain = "<html:form action=\"register.do\"><html:text property=\"name\"/>"
                   + "<html:password property=\"pw\"/></html:form>";
    String commented = "<!-- sign up --><html:form action=\"register.do\"><html:text property=\"name\"/>"
                       + "<%-- optional --%><html:password property=\"pw\"/></html:form>";
    String bean = generate(commented);
    assertNotNull(bean);
    // The Generated by lines are blanked before comparing, so the rest of the beans must match
    // exactly.
    assertEquals(generate(plain).replaceAll("Generated by.*", ""), bean.replaceAll("Generated by.*", ""));
  }

  @Test
  public void tagAndAttributeNamesAreMatchedWhole() {
    // textarea must not be read as text, values not as value, and the value in onchange's
    // this.value not as a value attribute; the action "/order" must still give orderForm.
    String page = "<html:form action=\"/order\"><html:textarea property=\"notes\"/>"
                  + "<html:text property=\"values\" size=\"10\"/>"
                  + "<html:text property=\"amount\" onchange=\"check(this.value)\"/></html:form>";
    FormParser parser = new FormParser();
    parser.parse(page);
    // getFormObjects()[0] is the element list of the first form, and its first entry must be
    // identified as a textarea.
    assertEquals(FormElement.textareaFE, parser.getFormObjects()[0].get(0).getId());
    String bean = generate(page);
    assertTrue(bean.contains("public class orderForm extends ActionForm {"));
    assertTrue(bean.contains("private String values = \"\";") && bean.contains("private String amount = \"\";"));
  }
}
