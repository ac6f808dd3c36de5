<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html:html>
<head><title>Generated form beans</title></head>
<body>
<h1>Generated form beans</h1>
<html:errors/>
<pre><bean:write name="FormBean" scope="session"/></pre>
<p><html:link page="/pages/userpage.jsp">Try the page</html:link>
 | <html:link page="/pages/upload.jsp">Upload another page</html:link></p>
</body>
</html:html>
