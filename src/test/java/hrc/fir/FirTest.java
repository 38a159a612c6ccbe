/*
 * Bessel is checked against the zeroth-order modified Bessel function: 1 at 0, about 2815.716628
 * at 10.
 */
package hrc.fir;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FirTest {

	@Test
	void besselMatchesTheModifiedBesselFunction() {
		Fir fir = new Fir(0, 16, 0, 0, null, 0);
		assertEquals(1.0, fir.Bessel(0), 1e-12);
		assertEquals(2815.716628, fir.Bessel(10), 1e-5);
	}
}
