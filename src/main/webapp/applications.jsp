<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Applications</title></head>
<body>
<h1>Applications</h1>
<logic:iterate id="app" name="applications" property="applications">
  <h2><bean:write name="app" property="host"/><bean:write name="app" property="context"/></h2>
  <p>Enabled for JTA: <bean:write name="app" property="jtaEnabled"/></p>
  <p>Error level: <bean:write name="app" property="errorLevel"/>
    <logic:greaterThan name="app" property="errorLevel" value="0"><bean:write name="app" property="errorCode"/></logic:greaterThan></p>
  <table border="1">
    <tr><th>Local name</th><th>Global name</th><th>Type</th><th>Error level</th><th>Message</th></tr>
    <logic:iterate id="link" name="app" property="resources">
    <tr><td><bean:write name="link" property="localName"/></td>
        <td><bean:write name="link" property="globalName"/></td>
        <td><bean:write name="link" property="type"/></td>
        <td><bean:write name="link" property="errorLevel"/></td>
        <td><logic:greaterThan name="link" property="errorLevel" value="0"><bean:write name="link" property="errorCode"/></logic:greaterThan></td></tr>
    </logic:iterate>
  </table>
</logic:iterate>
<p><a href="index.jsp">Start page</a></p>
</body>
</html>
