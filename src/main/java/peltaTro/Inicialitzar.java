package peltaTro;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class Inicialitzar
 */
 
public class Inicialitzar extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * Funció que recull el clic al botó de la interfície.
     * S'encarrega d'inicialitzar tots els elements del sistema:
     * la base de dades i els certificats.
     * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//Només l'administrador que ha entrat la contrasenya pot fer aquesta acció
		if (request.getSession().getAttribute("administrador") == null) {
			response.sendRedirect("Password.jsp");
			return;
		}
		ResetBD reset = new ResetBD();
		//Reset de la BD
   		try {
			// A failed reset throws ServletException before any CA key or certificate is
			// generated.
			reset.resetBD();
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: No trobo la classe");
			e.printStackTrace();
			throw new ServletException(e);
		} catch (SQLException e) {
			System.out.println("Unexpected error: " + e.getMessage());
			e.printStackTrace();
			throw new ServletException(e);
		}
   		//Generar les claus de l'entitat de certificacio
   		parellClausCA pCA = new parellClausCA();
   		// The keys come first, then the CA certificate. Neither result is checked; the redirect
   		// follows once both calls return.
   		pCA.generaClausCA();
   		//Generar el certificat de l'entitat de certificació
   		certificatCA cCA = new certificatCA();
   		cCA.generaCertificatCA();
   		response.sendRedirect("OpcionsAdm.jsp");
	}

    /**
     * Procediment buit: les peticions POST no fan res.
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {}

}
