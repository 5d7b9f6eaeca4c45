<html>
<head><title>Transaction console</title></head>
<body>
<h1>Transaction console</h1>
<ul>
  <li><a href="jtaProperties.do">JTA properties</a></li>
  <li><a href="listApplications.do">Applications</a></li>
  <li><a href="listDataSources.do">Data sources</a></li>
  <li><a href="listTransactions.do">Transactions</a></li>
  <li><a href="logOut.do?saveConfig=true">Log out and save the changes</a></li>
  <li><a href="logOut.do">Log out and drop the changes</a></li>
</ul>
</body>
</html>
