/*
 * Handles an uploaded page. It reads the file into a string, passes it to BeanGenerator, stores
 * the form bean text in the session and writes the user bean source into the temp directory. It
 * then runs the build script there, rewrites the page's quoted action and bean names to the
 * defaults, and saves the page as the user JSP. Write and generation failures return to the upload
 * forward with a saved error, and the normal path ends at viewsource.
 */
package application;

import static application.Constants.*;

import codegen.BeanGenerator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class FileUploadAction extends Action {
  public ActionForward execute(ActionMapping       mapping,
                               ActionForm          form,
                               HttpServletRequest  request,
                               HttpServletResponse response)
    throws Exception
    {
      // The mapping must supply a FileUploadForm. A null file means nothing was chosen, so the
      // upload page is shown again with no error.
      FormFile myFile = ( (FileUploadForm)form ).getFile();

      // If a file was not specified, reload page

      if (myFile == null) {
        return mapping.findForward(GLOBAL_FORWARD_upload);
      }

      // Retrieve the file name

      String fileName = myFile.getFileName();

      // Retrieve the file data

      InputStream stream = myFile.getInputStream();

      // Read data from the input stream and write it to the output
      // Files could be large, so be sure to only read and write chunks

      int bytesRead = 0;
      byte[] buffer = new byte[8192];

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      // read returns -1 only at end of stream, and each chunk is copied with its actual length, so
      // a short last read adds no stale bytes.
      while ( (bytesRead = stream.read(buffer, 0, buffer.length)) != -1) {
        bytes.write(buffer, 0, bytesRead);
      }

      // Close the input stream and delete the physical file

      String data = bytes.toString();
      stream.close();
      myFile.destroy();

      // Generate bean
      BeanGenerator beanGenerator = new BeanGenerator();

      beanGenerator.parse(data, defaultFormName);
      String formBean = beanGenerator.getFormBean();
      // With no form bean, the error message gets the uploaded file name, and the request goes
      // back to the upload page before anything is written.
      if (formBean == null) {
        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR,
          new ActionError("error.file.beangen.noform", fileName));

        saveErrors(request, errors);
        return mapping.findForward(GLOBAL_FORWARD_upload);
      }

      // Save the form bean in session scope.

      HttpSession session = request.getSession(true);

      // This is set before any file is written, so a later failure still leaves the attribute in
      // the session.
      session.setAttribute("FormBean", formBean);

      // Write the user-defined form bean.
      String dirName =
        getServlet().getServletContext().getRealPath(tempDir);

      try (FileWriter fw = new FileWriter(dirName + defaultFormFileName)) {
        String userBean = beanGenerator.getUserBean();

        // The package line goes first, so the written class is declared in package application.
        fw.write(packageStatement, 0, packageStatement.length());
        fw.write(userBean, 0, userBean.length());
      } catch (IOException e) {
        System.err.println("IO Exception: " + e.toString());
        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("error.file.beanwrite.failed"));
        saveErrors(request, errors);
        return mapping.findForward(GLOBAL_FORWARD_upload);
      }

      // compile UserPageForm.java with the build script
      String commandString[] = {dirName + defaultBuildFileName, dirName};
      System.out.println(commandString[0]);
      System.out.println(commandString[1]);
      Process process =
        new ProcessBuilder(commandString).redirectErrorStream(true).start();
      // Closing the script's standard input gives it end of input at once, and redirectErrorStream
      // merges its stderr into the stdout read below.
      process.getOutputStream().close();
      BufferedReader br =
        new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;

      // All output is drained before waitFor, so the script cannot stall on a full pipe while this
      // thread waits for it.
      while ( (line = br.readLine()) != null) {
        System.out.println(line);
      }
      br.close();
      System.out.flush();

      if (compileWaitFlag) {// Block until the build script has finished.
        // A nonzero exit code saves an error but does not return, so the JSP is still written and
        // the request forwards to viewsource with that error.
        if (process.waitFor() != 0) {
          ActionErrors errors = new ActionErrors();
          errors.add(ActionErrors.GLOBAL_ERROR,
                  new ActionError("error.file.compile.failed"));
          saveErrors(request, errors);
        }
      }

      // replace the form's action and bean names with the default ones
      String pageContent = data;

      // Only quoted names match. An action /Login.do written as "/Login.do" becomes "UserPage.do",
      // and unquoted occurrences stay as they are.
      pageContent = replaceStrings(pageContent, beanGenerator.getActionNames(),
                                   "\"" + defaultActionName + "\"");
      pageContent = replaceStrings(pageContent, beanGenerator.getBeanNames(),
                                   "\"" + defaultFormName + "\"");

      // write to the jsp file
      dirName =
        getServlet().getServletContext().getRealPath(pageDir);
      try (FileWriter fw = new FileWriter(dirName + defaultJspFileName)) {
        fw.write(pageContent, 0, pageContent.length());
      } catch (IOException e) {
        System.err.println("IO Exception: " + e.toString());
        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("error.file.jspwrite.failed"));
        saveErrors(request, errors);
        return mapping.findForward(GLOBAL_FORWARD_upload);
      }

      // Forward control to the specified success URI
      return mapping.findForward(FORWARD_viewsource);
    }

    /**
     * Replaces every double-quoted occurrence of each source string with dstString, which must
     * carry its own quotes. Sources are applied in turn to the running result, so a later source
     * also sees text that an earlier replacement produced.
     */
    private String replaceStrings(String str, String[] srcStrings,
                                  String dstString) {
      if (srcStrings == null) {
        return str;
      }

      String retString = "";
      String newString = str;

      final String qmark = "\"";

      for (int ii = 0; ii < srcStrings.length; ii++) {
        String srchString = new StringBuffer().append(qmark)
                            .append(srcStrings[ii])
                            .append(qmark).toString();
        int index = 0;
        int srchIndex = newString.indexOf(srchString, index);

        // The scan goes left to right without overlap, resuming after each match. Example: a="x"
        // b="x" with source x and dst "y" gives a="y" b="y".
        while (srchIndex >= 0) {
          retString = new StringBuffer().append(retString)
                      .append(newString.substring(index, srchIndex))
                      .append(dstString).toString();
          index = srchIndex + srchString.length();
          srchIndex = newString.indexOf(srchString, index);
        }
        // The tail after the last match, or the whole string when there was none, is appended, and
        // the result becomes the input for the next source.
        retString = new StringBuffer().append(retString)
                    .append(newString.substring(index)).toString();
        newString = retString;
        retString = "";
      }

      return newString;
    }

}
