package peltaTro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class ConsultaDates
 */
public class ConsultaDates extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Funció que processa la consulta entre dues dates de certificats vàlids.
	 * @param request Atributs de l'objecte HttpServletRequest
	 * @param response Atributs de l'objecte HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
    protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //Només l'administrador que ha entrat la contrasenya pot fer aquesta acció
        if (request.getSession().getAttribute("administrador") == null) {
            // Sessions without the administrador attribute go to the password page before any
            // parameter is read.
            response.sendRedirect("Password.jsp");
            return;
        }
        //Agafem amb request.getParameter els parametres de les dues dates
    	int diaI, mesI, anyI, diaF, mesF, anyF;
    	
    	// doGet is synchronized because every request writes and then reads back the same rutaC3
    	// file. A missing or non-numeric parameter throws NumberFormatException out of the
    	// servlet.
    	diaI = Integer.parseInt(request.getParameter("diaInici"));
    	// Calendar months are zero-based: mesInici=3 becomes 2, which is March.
    	mesI = Integer.parseInt(request.getParameter("mesInici"))-1;
    	anyI = Integer.parseInt(request.getParameter("anyInici"));
    	diaF = Integer.parseInt(request.getParameter("diaFi"));
    	mesF = Integer.parseInt(request.getParameter("mesFi"))-1;
    	anyF = Integer.parseInt(request.getParameter("anyFi"));
    
    	// The calendar starts at the current time, and set keeps that time of day. It is lenient,
    	// so diaFi=30 with mesFi=2 rolls into March.
    	Calendar cal = new GregorianCalendar();
    	cal.set(anyI, mesI, diaI);
    	Date dataInici = cal.getTime();
    	
    	cal.set(anyF, mesF, diaF);
    	Date dataFi= cal.getTime();
    	
    	//Obtenemos como resultado una lista
    	PerDates pd = new PerDates();
    	List<Cert> lista = null;
    	String rutaFitxer = "";
    	try {
    		// On SQLException lista stays null. The loop below then throws inside its catch, and
    		// an empty file is sent.
    		lista = pd.llistaPerDates(dataInici, dataFi);
		} catch (SQLException e1) {
			System.out.println("ERROR: Problemes amb la BD");
			e1.printStackTrace();
		}
		FileWriter fichero = null;
		PrintWriter pw = null;
		try {
			Properties prop = new Properties();
			prop = loadParams("C:/TFC/rutas.properties");
			rutaFitxer = prop.getProperty("rutaC3");
			
			try {
		        fichero = new FileWriter(rutaFitxer);
		        pw = new PrintWriter(fichero);
		        //Escribimos los elementos de la lista en el fichero
		        Iterator<Cert> iter = lista.iterator();
		        while(iter.hasNext()){
		        	String linia = iter.next().toString();		
		            pw.println(linia);
		        }
		    }catch (Exception e) {
		       e.printStackTrace();
		    }finally {
		       try 
		       {                  
		          // Closing the FileWriter is enough because the PrintWriter adds no buffer of its
		          // own. Every line is on disk before the file is read back.
		          if (null != fichero)
		             fichero.close();
		       } 
		       catch (Exception e2) 
		       {
		          e2.printStackTrace();
		       }
		    }		
		} catch (IOException e1) {
			System.out.println("Excepció d'entrada-sortida");
			e1.printStackTrace();
		}
		//Establimos l'atribut
        response.setContentType("application/octet-stream");
        //Establimos el nom del fitxer
        response.setHeader("Content-Disposition","attachment;filename=ConsultaPerDates");
        File file = new File(rutaFitxer);
        FileInputStream fileIn = new FileInputStream(file);
        ServletOutputStream out = response.getOutputStream();

        byte[] outputByte = new byte[4096];
        int llegits;
        //copy binary content to output stream
        while((llegits = fileIn.read(outputByte, 0, outputByte.length)) != -1)
        {
            // Only llegits bytes are written per pass. For example, a 5000-byte file goes out as
            // 4096 and then 904.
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
