/*
 * Checks the password servlet and the login guard shared by the action servlets. The right
 * password, read from the pswd3 entry, marks the session as administrator and opens the options
 * page, and a wrong one returns to the password page. Without the session flag, each of the eight
 * actions redirects there without output or changes.
 */
package peltaTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class PasswordTest extends Proves {

	@Test
	public void contrasenyaCorrectaPortaAOpcions() throws Exception {
		HttpServletRequest request = peticio("pass", rutes.getProperty("pswd3"));
		HttpServletResponse response = mock(HttpServletResponse.class);
		new Password().doPost(request, response);
		verify(response).sendRedirect("OpcionsAdm.jsp");
		// Verifying on request.getSession() works because peticio stubs it to return the same
		// mocked session every time.
		verify(request.getSession()).setAttribute("administrador", true);
	}

	@Test
	public void contrasenyaIncorrectaTornaAPassword() throws Exception {
		// Appending one character is enough to make the password wrong.
		HttpServletRequest request = peticio("pass", rutes.getProperty("pswd3") + "x");
		HttpServletResponse response = mock(HttpServletResponse.class);
		new Password().doPost(request, response);
		verify(response).sendRedirect("Password.jsp");
		verify(request.getSession(), never()).setAttribute(anyString(), any());
	}

	@Test
	public void senseContrasenyaLesAccionsTornenAPasswordSenseFerRes() throws Exception {
		int serial = insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
		byte[] magatzemCA = Files.readAllBytes(Paths.get(rutes.getProperty("magatzem")));
		HttpServlet[] accions = { new Inicialitzar(), new Usuari(), new Usuari2(), new Revocar(), new demanaCRL(),
				new ConsultaDates(), new ConsultaNom(), new ConsultaValids() };
		for (HttpServlet accio : accions) {
			HttpServletRequest request = peticio("nom", "Pere", "cognom1", "Mas", "cognom2", "Soler");
			// HttpServlet.service dispatches on getMethod, so stubbing GET routes every servlet to
			// its doGet, including those called through doPost elsewhere.
			when(request.getMethod()).thenReturn("GET");
			// Overrides the administrator flag that peticio sets to true, simulating a session in
			// which no password was entered.
			when(request.getSession().getAttribute("administrador")).thenReturn(null);
			HttpServletResponse response = mock(HttpServletResponse.class);
			accio.service(request, response);
			verify(response).sendRedirect("Password.jsp");
			verify(response, never()).getOutputStream();
		}
		// The row is still valid, so nothing revoked it; there is no row with the next serial, so
		// no certificate was inserted; and the keystore bytes are unchanged, so the CA was not
		// rebuilt.
		assertEquals(true, valido(serial));
		assertNull(valido(serial + 1));
		assertArrayEquals(magatzemCA, Files.readAllBytes(Paths.get(rutes.getProperty("magatzem"))));
	}
}
