/*
 * Shared forward names, a wait flag and file-name pieces that the upload action uses to place the
 * generated Java and JSP files.
 */
package application;

public class Constants {
        // global forwards
    public static final String
        GLOBAL_FORWARD_upload = "upload",
        FORWARD_viewsource = "viewsource";

    public static final boolean compileWaitFlag = true;

    /**
     * Generated file names start with the platform separator so they can be appended directly to a
     * directory path from getRealPath.
     */
    private static final String
        fileSeparator = java.io.File.separator,
        scriptName = "buildform.sh";

        /**
        * Java code template literals
        */
    public static final String
        packageStatement = "package application;\n\n",
        defaultActionName = "UserPage.do",
        defaultFormName = "UserPageForm",
        defaultFormFileName = fileSeparator + defaultFormName + ".java",
        defaultJspFileName = fileSeparator + "userpage.jsp",
        defaultBuildFileName = fileSeparator + scriptName,
        tempDir = "/temp",
        pageDir = "/pages";
}
