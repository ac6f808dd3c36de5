<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html:html>
<head><title>Form bean generator</title></head>
<body>
<h1>Form bean generator</h1>
<p>Upload a JSP page with Struts html:form tags to see its form beans.</p>
<html:errors/>
<html:form action="/FileUpload" method="post" enctype="multipart/form-data">
  <html:file property="file"/>
  <html:submit value="Generate"/>
</html:form>
</body>
</html:html>
