/*
 * Checks that the date query servlet, given a period of 1 March to 1 June 2027 as six day, month
 * and year parameters, lists only the one valid certificate whose validity spans that period.
 */
package peltaTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class ConsultaDatesTest extends Proves {

	@Test
	public void llistaNomesElsValidsQueCobreixenElPeriode() throws Exception {
		int valid = insereix("Anna", "Roca", "Vila", data(2027, 1, 1), data(2027, 12, 31));
		insereix("Pere", "Mas", "Soler", data(2027, 1, 1), data(2027, 12, 31));
		new RevocaCerti().revocarCert("Pere", "Mas", "Soler");
		insereix("Joan", "Garcia", "Puig", data(2027, 4, 1), data(2028, 4, 1));
		// Only the first row both stays valid and spans the period: the second is revoked, the
		// third starts on 1 April, after the period opens, and the fourth ends on 1 May, before it
		// closes.
		insereix("Marta", "Serra", "Font", data(2026, 1, 1), data(2027, 5, 1));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = resposta(bytes);
		new ConsultaDates().doPost(peticio("diaInici", "1", "mesInici", "3", "anyInici", "2027",
				"diaFi", "1", "mesFi", "6", "anyFi", "2027"), response);
		verify(response).setHeader("Content-Disposition", "attachment;filename=ConsultaPerDates");
		List<String> linies = linies(bytes);
		assertEquals(1, linies.size());
		// The line must begin with the serial and all three name fields, each followed by a space,
		// so a longer name that merely starts the same way would not match.
		assertTrue(linies.get(0).startsWith(valid + " Anna Roca Vila "));
	}
}
