<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Transactions</title></head>
<body>
<h1>Transactions</h1>
<table border="1">
  <tr><th>Transaction</th><th>State</th></tr>
  <logic:iterate id="tx" name="list" property="batch" scope="session">
  <tr><td><html:link action="/viewTransaction" paramId="tid" paramName="tx" paramProperty="tid"><bean:write name="tx" property="tid"/></html:link></td>
      <td><bean:write name="tx" property="state"/></td></tr>
  </logic:iterate>
</table>
<p>
<logic:equal name="list" property="more" value="true" scope="session"><a href="listTransactions.do?next=true">Next</a></logic:equal>
<a href="listTransactions.do?reset=true">First page</a>
<a href="listTransactions.do">Refresh</a>
</p>
<p><a href="index.jsp">Start page</a></p>
</body>
</html>
