package peltaTro;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class PasswordTest extends Proves {

	@Test
	public void contrasenyaCorrectaPortaAOpcions() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		new Password().doPost(peticio("pass", rutes.getProperty("pswd3")), response);
		verify(response).sendRedirect("OpcionsAdm.jsp");
	}

	@Test
	public void contrasenyaIncorrectaTornaAPassword() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		new Password().doPost(peticio("pass", rutes.getProperty("pswd3") + "x"), response);
		verify(response).sendRedirect("Password.jsp");
	}
}
