/*
 * Checks the revocation servlet against the certificate table. It revokes only the row whose name
 * and both surnames match, reports an unknown name on standard output, and reports a database
 * error when the connection settings are wrong. It redirects to the options page both on success
 * and after that error.
 */
package peltaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class RevocarTest extends Proves {

	@Test
	public void revocaNomesElsDelNomDonat() throws Exception {
		int revocat = insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
		// This row has the same first name and first surname but a different second surname, so
		// the match must use all three fields.
		int altre = insereix("Pere", "Mas", "Vidal", data(2027, 1, 1), data(2028, 1, 1));
		HttpServletResponse response = mock(HttpServletResponse.class);
		new Revocar().doPost(peticio("nom", "Pere", "cognom1", "Mas", "cognom2", "Soler"), response);
		verify(response).sendRedirect("OpcionsAdm.jsp");
		assertEquals(false, valido(revocat));
		assertEquals(true, valido(altre));
	}

	@Test
	public void unNomDesconegutAvisaINoCanviaRes() throws Exception {
		int serial = insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
		ByteArrayOutputStream sortida = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Standard output is swapped for a buffer so the servlet's message can be read, and it is
		// put back in finally so later tests print normally.
		System.setOut(new PrintStream(sortida, true, "UTF-8"));
		try {
			new Revocar().doPost(peticio("nom", "Pere", "cognom1", "Mas", "cognom2", "Puig"), mock(HttpServletResponse.class));
		} finally {
			System.setOut(out);
		}
		assertTrue(sortida.toString("UTF-8").contains("ATENCIÓ: No hi ha cap usuari amb aquest nom"));
		assertEquals(true, valido(serial));
	}

	@Test
	public void siLaBDRebutjaLaContrasenyaAvisaDelError() throws Exception {
		Path bd = Paths.get("C:/TFC/bd.properties");
		byte[] original = Files.readAllBytes(bd);
		// Appends a second passwd entry to the shared database settings file; the original bytes
		// are written back in finally so the other tests can still connect.
		Files.write(bd, (new String(original, "UTF-8") + "\npasswd=incorrecta\n").getBytes("UTF-8"));
		ByteArrayOutputStream sortida = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(sortida, true, "UTF-8"));
		HttpServletResponse response = mock(HttpServletResponse.class);
		try {
			new Revocar().doPost(peticio("nom", "Pere", "cognom1", "Mas", "cognom2", "Soler"), response);
		} finally {
			System.setOut(out);
			Files.write(bd, original);
		}
		assertTrue(sortida.toString("UTF-8").contains("ERROR: Problemes amb la BD"));
		// The servlet still redirects to the options page after the database error.
		verify(response).sendRedirect("OpcionsAdm.jsp");
	}
}
