package peltaTro;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class Password
 */
public class Password extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Funció que verifica la contrasenya de l'acció restringida.
	 * @param request Atributs de l'objecte HttpServletRequest
	 * @param response Atributs de l'objecte HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// rutas.properties is read on every request, so a changed pswd3 applies without a restart.
		try {
			Properties prop = new Properties();
			prop = loadParams("C:/TFC/rutas.properties");
			String pswd3 = prop.getProperty("pswd3");
			//Agafem amb request.getParameter el parametre (password) de la petició
			String password;
			password = request.getParameter("pass");
			
			//Comparem la contrasenya obtinguda pel servlet amb la contrasenya bona
			if (password.equals(pswd3)) {
				//Si la contrasenya es correcte la sessió queda com a administrador i avança a la pàgina OpcionsAdm.jsp
				request.getSession().setAttribute("administrador", true);
				response.sendRedirect("OpcionsAdm.jsp");
			} else {
				//Torna a la pàgina Password.jsp
				response.sendRedirect("Password.jsp");
	        }
		} catch (IOException e) {
			// A failure to read the file leaves the response without any redirect.
			System.out.println("Problemes de lectura/escriptura");
		} 	
	}

	/**
	 * Procediment que crida al mètode doGet
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * Funció que llegeig l'arxiu properties desseitjat.
	 * @param file Ruta de l'arxiu a llegir.
	 * @return Propietats de l'arxiu properties.
	 * @throws IOException
	 */
    private static Properties loadParams (String file) throws IOException {
            Properties prop = new Properties ();
            prop.load (new FileInputStream (file));
            return prop;
    }

}
