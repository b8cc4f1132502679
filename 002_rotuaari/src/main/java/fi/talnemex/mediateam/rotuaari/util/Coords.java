/*
 * Approximates distances between latitude/longitude points given in degrees, in two ways. distance
 * places both points on an ellipsoid at a fixed 100 m height as earth-centred rectangular
 * coordinates and returns the straight chord between them. isInside instead uses getDxD, a flat
 * estimate from scaled degree differences. No instance state is kept, so any Coords object gives
 * the same results; main prints both measures for sample points.
 */
package fi.talnemex.mediateam.rotuaari.util;

public class Coords {

    private static final double xKerroin = 0.4224221;
    private static final double mKerroin = 111120;
    private static final double semiMajor = 6378137.0;
    private static final double semiMinor = 6356752.3142;
      private static final double semiMajorSq = semiMajor * semiMajor;
      private static final double semiMinorSq = semiMinor * semiMinor;    

    // Muutetaan radiaaneiksi
    private static final double deg2rad = Math.PI / 180;

    // varsinainen laskentametodi

    public double distance(double aN, double aE, double bN, double bE) {
        // Both longitudes are negated, which only flips the sign of Y for both points, so the
        // chord length is the same as for the unnegated inputs.
        return euclideanDistance(
            geodetic2rectangular(aN, -aE, 100.0),
            geodetic2rectangular(bN, -bE, 100.0)
            );

    }

    /*
     * Returns true when the approximate distance between points A and B
     * is at most r metres.
     */
    public boolean isInside(double aN, double aE, double bN, double bE,
		double r) {
    
    // Compares squared values, so no square root is needed; a negative r squares to the same limit
    // as its absolute value.
    if (this.getDxD(aN, aE, bN, bE) <= r*r)
        return true;
    return false;

    }

    // squared approximate distance in metres
    private double getDxD(double aN, double aE, double bN, double bE) {
        // Example from main: for 65.0124,25.4713 and 65.0084,25.4978, dN = 0.004*111120 = 444.48
        // and dE ≈ -0.0265*46939.5 ≈ -1243.9, so the sum is about 1,744,850, whose root is roughly
        // 1321.
        double dN = mKerroin * (aN-bN);
        
        double dE = xKerroin * mKerroin * (aE-bE);
        return dN*dN + dE*dE;
    }
    
  public static double[] geodetic2rectangular(double latitude, double longitude, double altitude) {
    double cosLat = Math.cos(latitude*deg2rad);
    double sinLat = Math.sin(latitude*deg2rad);
    double cosLong = Math.cos(longitude*deg2rad);
    double sinLong = Math.sin(longitude*deg2rad);
    // N is the radius of curvature in the prime vertical, a²/sqrt(a²cos²φ + b²sin²φ); Z scales it
    // by b²/a² so the point lands on the flattened ellipsoid.
    double N = semiMajorSq /
               Math.sqrt(semiMajorSq*cosLat*cosLat + semiMinorSq*sinLat*sinLat);
    double X = (N + altitude) * cosLat * cosLong;
    double Y = (N + altitude) * cosLat * sinLong;
    double Z = (semiMinorSq/semiMajorSq * N + altitude) * sinLat;
    return new double[] {X,Y,Z};
  }

  public static double euclideanDistance(double[] begin, double[] end) {
    // Mismatched lengths return -1 instead of throwing; two empty arrays give 0.
    if( begin.length != end.length ) return(-1);
    double retVal=0;
    for (int i=0; i<begin.length; i++) {
      double d = end[i]-begin[i];
      retVal+=d*d;
    }
    return Math.sqrt(retVal);
  }
    
    
    public static void main(String args[]) {

        System.out.println("Rotuaari-Ouluhalli");

        System.out.println("Matka toiseen: " + new Coords().getDxD(65.0124,
						  25.4713, 65.0084, 25.4978));

        System.out.println("Matka: " + new Coords().distance(65.0124,
						 25.4713, 65.0084, 25.4978));

        System.out.println("Euclidean: " + euclideanDistance(
						 geodetic2rectangular(65.0124,-25.4713,100.0),
						 geodetic2rectangular(65.0084,-25.4978,100)));

        System.out.println("Tuomiokirkko-Mannerheiminpuisto");

        System.out.println("Matka toiseen: " + new Coords().getDxD(65.0103,
						  25.4678, 65.0148, 25.4747));

        System.out.println("Matka: " + new Coords().distance(65.0103,
						 25.4678, 65.0148, 25.4747));

        System.out.println("65.0124,25.4713 - 65.0124,25.4712");
        System.out.println("Matka: " + new Coords().distance(65.0124,
						 25.4713, 65.0124, 25.4712));

        System.out.println("Euclidean: " + euclideanDistance(
                         geodetic2rectangular(65.0124,-25.4713,100.0),
                         geodetic2rectangular(65.0124,-25.4712,100)));
        
        

        double N = 65.0124d;
        double E = 25.4713d;
        double matka=0;
        
        // Steps the latitude north by 0.000001 degrees until the chord exceeds 10, then prints the
        // first point past it.
        while (matka <= 10)
        {
            N+=0.000001;
            matka = new Coords().distance(65.0124, 25.4713, N,
                    E);
        }
        
        System.out.println("Matka pisteestä N: 65.0124, E: 25.4713"
                +"\npisteeseen N: " + N + ", E: " + E + "\non " + matka
                +" m");
        
    }
}
