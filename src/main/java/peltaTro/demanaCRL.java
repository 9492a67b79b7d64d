package peltaTro;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509CRL;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class demanaCRL
 */

public class demanaCRL extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	//Només l'administrador que ha entrat la contrasenya pot fer aquesta acció
    	if (request.getSession().getAttribute("administrador") == null) {
    		// Only sessions carrying the "administrador" attribute may regenerate the CRL; the
    		// return stops the rest of doGet after the redirect.
    		response.sendRedirect("Password.jsp");
    		return;
    	}

    	
    	//Comencem obtenint la llista de certificats revocats
    	CRL crl=new CRL();
    	List<Cert> lista = null;
		try {
			lista = crl.llistaCRL();
	        if (lista.isEmpty()){
				System.out.println("ATENCIÓ: No hi ha cap usuari revocat");
	    	}

		} catch (SQLException e1) {
			System.out.println("ERROR: Problemes amb la BD");
			e1.printStackTrace();
		}

    	
		//Genero un CRL buit per omplir-lo després
		CRLBC llista=new CRLBC();
		// crlBC is replaced by each afegirCert result, so the CRL written below is the one after
		// the last serial. With no revoked users it stays the CRL returned by creaCRL.
		X509CRL crlBC=llista.creaCRL();
		//Variable per guardar la informació que li volem passar a la CRLBC
		Cert revo=null;
        
        //Degut a que no conec el número de revocats guardo la llista en un iterator
		Iterator<Cert> iter = lista.iterator();
		int serialNumber;
		//Afegeixo els números de sèrie dels revocats al CRL
		while(iter.hasNext()){
			//obtinc un revocat i obtenim la informació necessària
			revo = iter.next();
			// Certificates are issued with serial equal to nombre, so this number must be that
			// nombre for the entry to revoke the right certificate.
			serialNumber=revo.getSerialNumber();
			//afegeixo el revocats al CRL
			crlBC=llista.afegirCert(serialNumber, crlBC);
		}
				
				try{
		    		//Toca recullir la informació del properties
		    		Properties prop = new Properties();
		    		prop = loadParams("C:/TFC/rutas.properties");
		    		//Genero variables amb els indicatius que hi ha al properties
		    		String rutaCRL= prop.getProperty("rutaCRL");
		    		
		    		// The file at rutaCRL is overwritten on every request, and write failures are
		    		// only printed.
		    		try {
		    			//Creo el fitxer de la CRL
		    			FileOutputStream out = new FileOutputStream(rutaCRL);
		    			//Escric el CRL en el fitxer obert
		    			out.write(crlBC.getEncoded());
		    			//Tanco el fitxer
		    			out.close();
		    		}catch(Exception e){
		    			//Problemes al crear el fitxer, ja sigue de lectura o escriptura
		    			e.printStackTrace();
		    		}
				}catch(IOException e1) {
		    			//Això passa al llegir els paràmetres del fitxer de propietats
		    			System.out.println("Excepció d'entrada-sortida");
		    			e1.printStackTrace();
				}
				
				// The redirect happens whether or not the file was written.
				response.sendRedirect("DescargarCRL.jsp");
		
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    }
        
	private static Properties loadParams(String file) throws IOException {
		Properties prop = new Properties();
		prop.load(new FileInputStream(file));
		return prop;
	}
}
