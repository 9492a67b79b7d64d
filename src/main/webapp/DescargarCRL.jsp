<%@ page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Criptotal: CRL</title>
</head>
<body>
	<h1>Llista de certificats revocats</h1>
	<a href="CRL.crl" download>Descarregar la CRL</a>
	<p><a href="OpcionsAdm.jsp">Tornar a les opcions</a></p>
</body>
</html>
