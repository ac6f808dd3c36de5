/*
 * Runs FileUploadAction end to end against a throwaway exploded web app built in a temporary
 * folder, with Mockito mocks for the servlet, request, session and mapping. Each test passes JSP
 * text to upload, which wraps it in a mocked FormFile and calls execute. The test then checks the
 * forward name, the session and request attributes, and the files left on disk. The real build
 * script and the jars holding ActionForm and the servlet API are copied in so that the generated
 * bean can really be compiled. A last test reads web.xml to check how the rewritten page is
 * served.
 */
package application;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.upload.FormFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUploadActionTest {
  /**
   * A fresh root is made for each test and removed afterwards, so no test sees files written by
   * another.
   */
  @Rule public TemporaryFolder app = new TemporaryFolder();

  FileUploadAction action = new FileUploadAction();
  ActionMapping mapping = mock(ActionMapping.class);
  HttpServletRequest request = mock(HttpServletRequest.class);
  HttpSession session = mock(HttpSession.class);

  // An exploded app: temp/ with the build script, pages/, and the jars the bean compiles against.
  @Before
  public void setUp() throws Exception {
    Path root = app.getRoot().toPath(), lib = root.resolve("WEB-INF/lib");
    Files.createDirectories(lib);
    Files.createDirectories(root.resolve("WEB-INF/classes"));
    Files.createDirectories(root.resolve("pages"));
    Files.createDirectories(root.resolve("temp"));
    // COPY_ATTRIBUTES carries the source file's attributes, such as POSIX permissions, over to the
    // copy.
    Files.copy(new File("src/main/webapp/temp/buildform.sh").toPath(),
               root.resolve("temp/buildform.sh"), StandardCopyOption.COPY_ATTRIBUTES);
    // Each class's code source gives the jar it was loaded from on the test classpath, so the
    // Struts and servlet API jars in use are copied into WEB-INF/lib.
    for (Class<?> c : new Class<?>[] {ActionForm.class, HttpServletRequest.class}) {
      Path jar = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
      Files.copy(jar, lib.resolve(jar.getFileName()));
    }
    ServletContext context = mock(ServletContext.class);
    // Real paths are made by plain concatenation onto the temp root, so "/pages/" maps to root +
    // "/pages/"; the argument needs a leading slash to land inside root.
    when(context.getRealPath(anyString())).thenAnswer(i -> root + i.getArgument(0, String.class));
    ActionServlet servlet = mock(ActionServlet.class);
    when(servlet.getServletContext()).thenReturn(context);
    action.setServlet(servlet);
    // Only getSession(true) is stubbed; any other overload returns null from the mock.
    when(request.getSession(true)).thenReturn(session);
    // The requested name is echoed back in a new ActionForward, so getName on the result shows
    // which forward the action chose.
    when(mapping.findForward(anyString())).thenAnswer(i -> new ActionForward(i.getArgument(0, String.class), "/", false));
  }

  ActionForward upload(String page) throws Exception {
    FormFile file = mock(FormFile.class);
    when(file.getFileName()).thenReturn("page.jsp");
    when(file.getInputStream()).thenReturn(new ByteArrayInputStream(page.getBytes()));
    FileUploadForm form = new FileUploadForm();
    form.setFile(file);
    // The response is null, so these paths of execute must never use it.
    return action.execute(mapping, form, request, null);
  }

  @Test
  public void uploadWritesCompilesAndRewritesThePage() throws Exception {
    ActionForward forward = upload("<html:form action=\"register.do\"><html:text property=\"name\"/>"
                                   + "<bean:write name=\"registerForm\" property=\"name\"/></html:form>");
    assertEquals("viewsource", forward.getName());
    // The session gets the bean made from the page's own form, named after its register.do action.
    verify(session).setAttribute(eq("FormBean"), contains("public class registerForm extends ActionForm {"));
    File root = app.getRoot();
    // The user bean is written as source under temp and compiled into WEB-INF/classes/application,
    // so both the .java and the .class are checked.
    String bean = new String(Files.readAllBytes(new File(root, "temp/UserPageForm.java").toPath()));
    assertTrue(bean.startsWith("package application;"));
    assertTrue(bean.contains("public class UserPageForm extends ActionForm {"));
    assertTrue(new File(root, "WEB-INF/classes/application/UserPageForm.class").isFile());
    // The rewrite only swaps names: the action register.do becomes UserPage.do and the bean
    // registerForm becomes UserPageForm, and all other markup stays the same.
    assertEquals("<html:form action=\"UserPage.do\"><html:text property=\"name\"/>"
                 + "<bean:write name=\"UserPageForm\" property=\"name\"/></html:form>",
                 new String(Files.readAllBytes(new File(root, "pages/userpage.jsp").toPath())));
  }

  @Test
  public void aPageWithNoFormGoesBackToUploadWithAnError() throws Exception {
    // A page without an html:form makes the action forward to "upload", store ActionErrors under
    // Globals.ERROR_KEY, leave the session untouched and write no page.
    assertEquals("upload", upload("<html><body>no form</body></html>").getName());
    verify(request).setAttribute(eq(Globals.ERROR_KEY), any(ActionErrors.class));
    verify(session, never()).setAttribute(anyString(), any());
    assertFalse(new File(app.getRoot(), "pages/userpage.jsp").exists());
  }

  @Test
  public void theWrittenPageMayRunNoScriptsOrExpressions() throws Exception {
    String webXml = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/web.xml").toPath()));
    // (?s) lets .* span line breaks, and only whitespace may separate the pieces, so el-ignored
    // and scripting-invalid must both be true and must follow this url-pattern directly, in that
    // order.
    assertTrue(webXml.matches("(?s).*<url-pattern>" + Constants.pageDir + Constants.defaultJspFileName
                              + "</url-pattern>\\s*<el-ignored>true</el-ignored>"
                              + "\\s*<scripting-invalid>true</scripting-invalid>.*"));
  }
}
