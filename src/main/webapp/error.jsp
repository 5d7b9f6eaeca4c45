<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p><bean:write name="error"/></p>
<p><a href="index.jsp">Start page</a></p>
</body>
</html>
