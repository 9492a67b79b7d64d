/*
 * Servlet that revokes a holder's certificates through RevocaCerti, using the request parameters
 * nom, cognom1 and cognom2. It then redirects to the admin options page. Only sessions with an
 * "administrador" attribute reach the update; all others are sent to the password page. POST is
 * handled exactly like GET.
 */
package peltaTro;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Revocar extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//Només l'administrador que ha entrat la contrasenya pot fer aquesta acció
		if (request.getSession().getAttribute("administrador") == null) {
			// The return ends the handler here, so no second redirect is attempted on an already
			// committed response.
			response.sendRedirect("Password.jsp");
			return;
		}

		String nom = request.getParameter("nom");
		String cognom1 = request.getParameter("cognom1");
		String cognom2 = request.getParameter("cognom2");
		RevocaCerti rc = new RevocaCerti();
		int result;
		try {
			result = rc.revocarCert(nom, cognom1, cognom2);
			// A zero result is only logged. The redirect below happens either way, so the browser
			// sees no difference between a revocation and no match.
			if (result == 0)
				System.out.println("ATENCIÓ: No hi ha cap usuari amb aquest nom");
		} catch (SQLException e) {
			System.out.println("ERROR: Problemes amb la BD");
			e.printStackTrace();
		}

		response.sendRedirect("OpcionsAdm.jsp");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doGet(request, response);
	}
}
