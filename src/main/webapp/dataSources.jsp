<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Data sources</title></head>
<body>
<h1>Data sources</h1>
<table border="1">
  <tr><th>Unique resource name</th><th>XA class</th><th>Error level</th><th>Message</th></tr>
  <logic:iterate id="ds" name="datasources">
  <tr><td><bean:write name="ds" property="uniqueResourceName"/></td>
      <td><bean:write name="ds" property="xadsClassName"/></td>
      <td><bean:write name="ds" property="errorLevel"/></td>
      <td><logic:greaterThan name="ds" property="errorLevel" value="0"><bean:write name="ds" property="errorCode"/></logic:greaterThan></td></tr>
  </logic:iterate>
</table>
<p><a href="index.jsp">Start page</a></p>
</body>
</html>
