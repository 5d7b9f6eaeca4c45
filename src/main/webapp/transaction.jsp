<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Transaction</title></head>
<body>
<h1>Transaction <bean:write name="transaction" property="tid"/></h1>
<p>State: <bean:write name="transaction" property="state"/></p>
<p>Global outcome: <bean:write name="transaction" property="globalOutcome"/></p>
<h2>Heuristic messages</h2>
<ul><logic:iterate id="msg" name="transaction" property="heuristicMessages"><li><bean:write name="msg"/></li></logic:iterate></ul>
<h2>Tags</h2>
<ul><logic:iterate id="tag" name="transaction" property="tags"><li><bean:write name="tag"/></li></logic:iterate></ul>
<form action="viewTransaction.do" method="post">
<input type="hidden" name="tid" value="<bean:write name="transaction" property="tid"/>">
<logic:iterate id="op" name="transaction" property="operations">
<input type="submit" name="<bean:write name="op"/>" value="<bean:write name="op"/>">
</logic:iterate>
</form>
<p><a href="listTransactions.do">Transactions</a></p>
</body>
</html>
