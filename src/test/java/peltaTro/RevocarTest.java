package peltaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class RevocarTest extends Proves {

	@Test
	public void revocaNomesElsDelNomDonat() throws Exception {
		int revocat = insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2028, 1, 1));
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
		System.setOut(new PrintStream(sortida, true, "UTF-8"));
		try {
			new Revocar().doPost(peticio("nom", "Pere", "cognom1", "Mas", "cognom2", "Puig"), mock(HttpServletResponse.class));
		} finally {
			System.setOut(out);
		}
		assertTrue(sortida.toString("UTF-8").contains("ATENCIÓ: No hi ha cap usuari amb aquest nom"));
		assertEquals(true, valido(serial));
	}
}
