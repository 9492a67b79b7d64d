<%@ page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Criptotal</title>
</head>
<body>
	<h1>Criptotal</h1>
	<form action="Password" method="post">
		Contrasenya d'administrador: <input type="password" name="pass">
		<input type="submit" value="Entrar">
	</form>
</body>
</html>
