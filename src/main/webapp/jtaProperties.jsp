<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>JTA properties</title></head>
<body>
<h1>JTA properties</h1>
<html:form action="/jtaProperties">
<table>
<logic:iterate id="name" name="editJtaPropertiesForm" property="names" type="java.lang.String">
  <tr><td><bean:write name="name"/></td>
      <td><html:text property='<%= "value(" + name + ")" %>' size="60"/></td></tr>
</logic:iterate>
</table>
<input type="submit" name="<%= com.atomikos.j2ee.admin.Globals.SAVE_JTA_PROPERTIES_PARAMETER_NAME %>" value="Keep these values">
</html:form>
<p><a href="index.jsp">Start page</a></p>
</body>
</html>
