package peltaTro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet que llista els certificats amb el nom o algun cognom donat.
 */
public class ConsultaNom extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Funció que processa la consulta de certificats per nom.
	 * @param request Atributs de l'objecte HttpServletRequest
	 * @param response Atributs de l'objecte HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//Només l'administrador que ha entrat la contrasenya pot fer aquesta acció
		if (request.getSession().getAttribute("administrador") == null) {
			// Redirecting and returning before any query means a request without the administrador
			// session attribute never reaches the database, the file or the response body.
			response.sendRedirect("Password.jsp");
			return;
		}
		String nom = request.getParameter("nom");
		PerNom pn = new PerNom();
		List<Cert> lista = null;
		String rutaFitxer = "";
		try {
			// The tests expect a match when the given text equals the first name or either
			// surname.
			lista = pn.llistaPerNom(nom);
		} catch (SQLException e1) {
			System.out.println("ERROR: Problemes amb la BD");
			e1.printStackTrace();
		}
		try {
			// The output path comes from key rutaC1. Because doGet is synchronized, requests on
			// this servlet instance take turns, so one cannot rewrite that file while another is
			// streaming it.
			Properties prop = loadParams("C:/TFC/rutas.properties");
			rutaFitxer = prop.getProperty("rutaC1");
			//Escrivim els elements de la llista en el fitxer
			PrintWriter pw = new PrintWriter(new FileWriter(rutaFitxer));
			for (Cert cert : lista) {
				pw.println(cert.toString());
			}
			pw.close();
		} catch (IOException e1) {
			System.out.println("Excepció d'entrada-sortida");
			e1.printStackTrace();
		}
		// Sent as a download with one line per certificate, in the format given by Cert.toString.
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition","attachment;filename=ConsultaPerNom");
		FileInputStream fileIn = new FileInputStream(new File(rutaFitxer));
		ServletOutputStream out = response.getOutputStream();
		// Copies in 4096-byte blocks and writes only the llegits bytes actually read, since the
		// last block is usually shorter.
		byte[] outputByte = new byte[4096];
		int llegits;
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
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST behaves exactly like GET, including the session check.
		doGet(request, response);
	}

	/**
	 * Reads key/value settings from the given path. Failing to read it throws IOException.
	 */
	private static Properties loadParams (String file) throws IOException {
		Properties prop = new Properties ();
		prop.load (new FileInputStream (file));
		return prop;
	}
}
