/*
 * Carries one uploaded FormFile from Struts request binding to the action through a plain getter
 * and setter.
 */
package application;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

// The form bean of the upload page: the uploaded JSP page.
public class FileUploadForm extends ActionForm {
  protected FormFile file;

  public FormFile getFile() {
    return file;
  }

  public void setFile(FormFile file) {
    this.file = file;
  }
}
