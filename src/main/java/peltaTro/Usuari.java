package peltaTro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet que genera un certificat d'usuari amb un parell de claus nou
 * a partir del nom i els dos cognoms.
 */
public class Usuari extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Issues a certificate for the given name and surnames, stores it in the database and returns
	 * the file produced by insertarCert as a download.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		//Només l'administrador que ha entrat la contrasenya pot fer aquesta acció
		if (request.getSession().getAttribute("administrador") == null) {
			// Redirect and return before any keys, rows or files are created for an
			// unauthenticated request.
			response.sendRedirect("Password.jsp");
			return;
		}
		String arxiu = "";
		String nom = request.getParameter("nom");
		String cognom1 = request.getParameter("cognom1");
		String cognom2 = request.getParameter("cognom2");
		Calendar cal = Calendar.getInstance();
		Date dataInici = cal.getTime();
		// Validity is one calendar year from now, e.g. 2027-03-01 10:00 to 2028-03-01 10:00.
		// Calendar.add turns 29 February into 28 February of the next year.
		cal.add(Calendar.YEAR, 1);
		Date dataFi = cal.getTime();

		Cert cert = new Cert(nom, cognom1, cognom2, dataInici, dataFi);
		InsertaCerti ic = new InsertaCerti();
		try {
			// operació d'inserció del certificat a la BD i generació de les claus
			arxiu = ic.insertarCert(cert);
		} catch (ClassNotFoundException e) {
			System.out.println("ERROR: Classe inexistent");
			e.printStackTrace();
		} catch (SQLException e) {
			System.out.println("ERROR: Problemes amb la BD");
			e.printStackTrace();
		}

		// Preparem la resposta per a descarregar el certificat
		response.setContentType("application/octet-stream");
		// The downloaded bytes are whatever file insertarCert returned. The tests open them as a
		// PKCS12 store.
		response.setHeader("Content-Disposition","attachment;filename=certificat");

		File file = new File(arxiu);
		FileInputStream fileIn = new FileInputStream(file);
		ServletOutputStream out = response.getOutputStream();
		byte[] outputByte = new byte[4096];
		int llegits;
		// Copies in 4096-byte blocks, writing only the bytes each read returned.
		while((llegits = fileIn.read(outputByte, 0, outputByte.length)) != -1)
		{
			out.write(outputByte, 0, llegits);
		}
		fileIn.close();

		out.flush();
		out.close();
	}

	/**
	 * Procediment que crida al mètode doGet
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST and GET issue certificates the same way.
		doGet(request, response);
	}
}
