<%@ page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%
	//Només hi arriba l'administrador que ha entrat la contrasenya
	if (session.getAttribute("administrador") == null) {
		response.sendRedirect("Password.jsp");
		return;
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Criptotal: opcions d'administrador</title>
</head>
<body>
	<h1>Opcions d'administrador</h1>

	<h2>Inicialitzar l'entitat de certificació</h2>
	<form action="Inicialitzar" method="get">
		<input type="submit" value="Inicialitzar">
	</form>

	<h2>Certificat amb un parell de claus nou</h2>
	<form action="Usuari" method="post">
		Nom: <input type="text" name="nom">
		Primer cognom: <input type="text" name="cognom1">
		Segon cognom: <input type="text" name="cognom2">
		<input type="submit" value="Generar el certificat">
	</form>

	<h2>Certificat a partir d'una petició</h2>
	<a href="Usuari2">Generar el certificat de la petició C:/TFC/Peticion</a>

	<h2>Revocar certificats</h2>
	<form action="Revocar" method="post">
		Nom: <input type="text" name="nom">
		Primer cognom: <input type="text" name="cognom1">
		Segon cognom: <input type="text" name="cognom2">
		<input type="submit" value="Revocar">
	</form>

	<h2>Llista de revocació (CRL)</h2>
	<form action="demanaCRL" method="get">
		<input type="submit" value="Generar la CRL">
	</form>

	<h2>Consulta per dates</h2>
	<form action="ConsultaDates" method="post">
		Inici (dia/mes/any): <input type="text" name="diaInici" size="2"> /
		<input type="text" name="mesInici" size="2"> /
		<input type="text" name="anyInici" size="4">
		Fi (dia/mes/any): <input type="text" name="diaFi" size="2"> /
		<input type="text" name="mesFi" size="2"> /
		<input type="text" name="anyFi" size="4">
		<input type="submit" value="Consultar">
	</form>

	<h2>Consulta per nom</h2>
	<form action="ConsultaNom" method="post">
		Nom o cognom: <input type="text" name="nom">
		<input type="submit" value="Consultar">
	</form>

	<h2>Consulta dels certificats vàlids</h2>
	<form action="ConsultaValids" method="post">
		<input type="submit" value="Consultar">
	</form>
</body>
</html>
