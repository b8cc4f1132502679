/*
 * Holds one point as latitude N and longitude E in degrees and converts it to square Gauss-Krüger
 * coordinates X, Y, and from those to KKJ and Oulu plane coordinates through affine formulas.
 * calculateGK computes X and Y lazily and caches them under gKCalculated; each X/Y, KKJ or Oulu
 * getter triggers it when unset. The three-argument constructor goes the other way: it maps plane
 * input to square coordinates, then iterates N and E until their projection matches. main is a
 * command-line converter between the four coordinate types.
 */
package fi.talnemex.mediateam.rotuaari.util;

import java.util.StringTokenizer;

public class GeographicLocation {

  private double N;
  private double E;
  private double X;
  private double Y;
  private static final double semiMajor = 6378137.0;
  private static final double semiMinor = 6356752.314;
  /**
   * Nothing resets this flag: N and E change only inside the iterating constructor, which
   * reprojects after each change.
   */
  private boolean gKCalculated;
  private static boolean debug = false;

  public GeographicLocation(){
    N=65.0124; //Oulun keskusta
    E=25.4713;
    gKCalculated=false;
    X=0;
    Y=0;
  }

  public GeographicLocation(double N, double E){
    this.N=N; 
    this.E=E;
    gKCalculated=false;
    X=0;
    Y=0;
  }

  public GeographicLocation(double x, double y, int type){

    // These locals shadow the fields. They hold the target square coordinates, while the fields X
    // and Y hold the projection of the current N,E estimate, which the loop compares against.
    double X;
    double Y;

    if (type==0){
      X=x;
      Y=y;  
    }
    else if (type==1){
      X=transformXKW(x,y);
      Y=transformYKW(x,y);
    }
    else { //oulun ko -> kkj -> wgs
      double xk=transformXOK(x,y);
      double yk=transformYOK(x,y);
      X=transformXKW(xk,yk);
      Y=transformYKW(xk,yk);
    }

    // Initial guess, e.g. X = 7,215,000 gives 360*7215000/40007834.71 ≈ 64.92 degrees of latitude;
    // longitude comes from the easting offset along that parallel.
    N=approximateN(X);
    E=approximateE(X,Y);

    if (this.debug) System.out.println("**Iterating Geographic location");
    // Runs exactly six rounds. The first getXwgs call projects the initial guess. Each round
    // converts the residuals dX, dY to degrees and adds them, then calculateGK reprojects so the
    // next residual reflects the new estimate.
    for (int i=0; i<6; i++){

    if (this.debug) System.out.println("N="+N+" E="+E);

      double dX = (X-this.getXwgs());

      double dY = (Y-this.getYwgs());

      double dN=approximateN(dX);
      N+=dN;

      // approximateE subtracts 3,500,000 and adds 27, so passing dY+3500000 and removing 27 leaves
      // just dY converted to a longitude change at the latitude of X+dX.
      double dE=approximateE((X+dX),(dY+3500000))-27;
      E+=dE;

      calculateGK();
    }
  }

  /**
   * Picks one of two affine coefficient sets by whether the input northing is below 7,200,000;
   * getXkkj/getYkkj use reciprocal scales (1/0.9999955294 ≈ 1.0000044706).
   */
  private static double transformXKW(double x, double y){
    if (x<7200000.0) 
      return -125.056 + 0.9999955294*x + 0.0000068348*y;
    else
      return -132.881 + 1.0000006841*x - 0.0000015179*y;
  }

  private static double transformYKW(double x, double y){
    if (x<7200000.0) 
      return -107.85 + 0.9999955294*y - 0.0000068348*x;
    else
      return -185.993 + 1.0000006841*y + 0.0000015179*x;
  }

  /**
   * transformXOK/YOK compute x' = A + Cx + Dy and y' = B + Cy − Dx. transformXKO/YKO undo this
   * exactly, since C(x'−A) − D(y'−B) = (C²+D²)x, so main's Xtt/Ytt round trip returns its input up
   * to rounding.
   */
  private static double transformXOK(double x, double y){
    double A=7203343.7879;
    double C=0.998835948;
    double D=-0.047445784;

    return (A + (C*x) + (D*y));

  }

  private static double transformYOK(double x, double y){
    double B=3358082.5932;
    double C=0.998835948;
    double D=-0.047445784;

    return (B + (C*y) - (D*x));

  }

  private static double transformXKO(double x, double y){
    double A=7203343.7879;
    double B=3358082.5932;
    double C=0.998835948;
    double D=-0.047445784;

    double CD=(C*C + D*D);

    return (C*(x-A) - (D*(y-B)))/CD;

  }

  private static double transformYKO(double x, double y){
    double A=7203343.7879;
    double B=3358082.5932;
    double C=0.998835948;
    double D=-0.047445784;

    double CD=(C*C + D*D);

    return (D*(x-A) + (C*(y-B)))/CD;  
  }

  /**
   * Projects N,E relative to the meridian middle. A1–A4 are series coefficients in n = (a−b)/(a+b)
   * for the meridian arc that gives X.
   */
  private void calculateGK(double middle){

    double Nf, c, Nr, Er, l, e2, h1, roo2, n, n2, h2, t;

    double A, A1, A2, A3, A4;

    c=6399593.626005325;
    Nr=N/180*Math.PI;
    Er=E/180*Math.PI;

    l=Er - (middle/180*Math.PI);
    e2=0.006739496819936062; 

    h1=Math.cos(Nr);
    roo2=e2*h1*h1;

    Nf=Math.atan(Math.tan(Nr)/Math.cos(l*Math.sqrt(1+roo2)));
    n=(semiMajor-semiMinor)/(semiMajor+semiMinor);

    h2=Math.cos(Nf);

    t=Math.tan(l)*Math.cos(Nf)/Math.sqrt(1+e2*h2*h2);
    A=semiMajor/(1+n);
    n2=n*n;
    A1=A*(1+(n2/4)+((n2*n2)/64)); 
    A2=(A*3*n/2)*(1-n2/8);
    A3=(A*15*n2/16)*(1-n2/4);
    A4=(A*35*n*n2/48);

    X=(A1*Nf - A2*Math.sin(2*Nf) + A3*Math.sin(4*Nf) - A4*Math.sin(6*Nf));
    // log(t + sqrt(1+t²)) is asinh(t), so a point on the middle meridian (t = 0) gets Y =
    // 3,500,000 exactly.
    Y=(c*Math.log(t+Math.sqrt(1+t*t)) + 3500000);

    gKCalculated=true;
  }

  private void calculateGK(){
    // keskimeridiaani 27 astetta
    calculateGK(27);
  }

  private static double approximateN(double X){
    // meridian circumference in metres
    return 360*X/40007834.71314156;
  }

  /**
   * Spherical inverse of the easting, e.g. Y = 3,542,000 at 64.92° gives
   * 360*42000/(cos(64.92°)*2π*6378137) ≈ 0.89, so E ≈ 27.89.
   */
  private static double approximateE(double X, double Y){
    double dY=Y-3500000;
    double c=(Math.cos(Math.PI*approximateN(X)/180))*2*Math.PI*semiMajor;
    double dE=360*dY/c;
    return 27+dE;
  }

  public double getN(){ return N; }

  public double getE(){ return E; }

  public double getXwgs(){
    if (gKCalculated==false) calculateGK();
    return X; 
  }

  public double getYwgs(){
    if (gKCalculated==false) calculateGK();
    return Y; 
  }

  public double getXkkj(){
    if (gKCalculated==false) calculateGK();
    if (X<7200000.0) 
      return 125.056 + 1.0000044706*X - 0.0000068348*Y;
    else
      return 132.881 + 0.9999993159*X + 0.0000015179*Y;  
  }

  public double getYkkj(){
    if (gKCalculated==false) calculateGK();
    if (X<7200000.0) 
      return 107.85 + 1.0000044706*Y + 0.0000068348*X;
    else
      return 185.993 + 0.9999993159*Y - 0.0000015179*X;
  }

  /**
   * Chains square coordinates to KKJ to Oulu; getXkkj and getYkkj each check the lazy flag.
   */
  public double getXoulu(){
    return transformXKO(getXkkj(), getYkkj());
  }

  public double getYoulu(){
    return transformYKO(getXkkj(), getYkkj());
  }

  /**
   * Exits with status 1, so code after a call never runs.
   */
  private static void usage(){
    System.out.println("usage: java GeographicLocation -st[source coordinate type] -sc[sx,sy] -dt[destination coordinate type] -dc[dx, dy]\n"+
                       "where coordinate types are:\n"+
                        "0 = WGS-84 (square coordinates in Gauss - Krüger, x = northing, y = easting)\n" +
                        "1 = kkj (x = northing, y = easting)\n" +
                        " 2 = oulu (x = northing, y = easting)\n" +
                        "3 = WGS-84 (geographic coordinates, degrees, x = latitude, y = longitude)");
    System.exit(1);
  }

  public static void main(String[] args){

    // Without arguments, prints forward conversions from a fixed point, a reverse conversion from
    // Oulu 100000,100000, an affine round trip, and a rebuild of the first point from its own
    // square coordinates.
    if (args.length==0){

      GeographicLocation gl = new GeographicLocation(65.0124, 25.4713); // Oulun keskusta
      System.out.println("N="+gl.getN()+" E="+gl.getE());

     double X=gl.getXwgs();
     double Y=gl.getYwgs();
     System.out.println("WGS: X="+X+" Y="+Y);

     X=gl.getXkkj();
     Y=gl.getYkkj();
     System.out.println("KKJ: X="+X+" Y="+Y);

     X=gl.getXoulu();
     Y=gl.getYoulu();
     System.out.println("Oulu: X="+X+" Y="+Y);

     //Muunnos takaperin Oulun kaupunki -> wgs84

      X=100000.0;
      Y=100000.0;

      GeographicLocation gl2 = new GeographicLocation(X,Y, 2); // tavallisen käyttäjän pisteen sijainti

     System.out.println("N="+gl2.getN()+" E="+gl2.getE());

      X=gl2.getXoulu();
      Y=gl2.getYoulu();
      System.out.println("Oulu: X="+X+" Y="+Y);

      double X2=transformXOK(X,Y);
      double Y2=transformYOK(X,Y);
      System.out.println("Xtt="+transformXKO(X2,Y2)+" Ytt="+transformYKO(X2,Y2));
      System.out.println("aN="+gl.approximateN(gl.getXwgs())+" aE="+gl.approximateE(gl.getXwgs(), gl.getYwgs()));

      GeographicLocation gl3 = new GeographicLocation(gl.getXwgs(),gl.getYwgs(),0);
      System.out.println("N="+gl3.getN()+" E="+gl3.getE());

    }
    else {
    
      // Unset options default to square coordinates in and out at 0,0. Type 3 is stored as -1 to
      // mark geographic degrees, which use the two-argument constructor.
      int sourceType=0, destType=0;
      double sx=0, sy=0, dx=0, dy=0;
    
      try { 
        for (int i=0; i<args.length; i++){
          if (args[i].startsWith("-st")){
            int type=Integer.parseInt(args[i].substring(3));
            switch(type) {
              case 0:
                sourceType=0;
                break;
              case 1:
                sourceType=1;
                break;
              case 2:
                sourceType=2;
                break;
              case 3:
                sourceType=-1;
                break; 
              default:
                usage(); 
            }
          }

          if (args[i].startsWith("-dt")){
            int type=Integer.parseInt(args[i].substring(3));
            switch(type) {
              case 0:
                destType=0;
                break;
              case 1:
                destType=1;
                break;
              case 2:
                destType=2;
                break;
              case 3:
                destType=-1;
                break; 
              default:
                usage(); 
            }
          }

          if (args[i].startsWith("-dc")){
            // Values split on commas or spaces, e.g. -dc7215000,3427000. A missing value or bad
            // number throws, and the catch prints usage and exits.
            StringTokenizer tok = new StringTokenizer(args[i].substring(3),", ");
            dx = (new Double(tok.nextToken())).doubleValue();
            dy = (new Double(tok.nextToken())).doubleValue();  
          }

          if (args[i].startsWith("-sc")){
            StringTokenizer tok = new StringTokenizer(args[i].substring(3),", ");
            sx = (new Double(tok.nextToken())).doubleValue();
            sy = (new Double(tok.nextToken())).doubleValue();  
          }

        }
      }
      catch (Exception e){ usage(); }

      // Geographic input is stored directly, so no iteration runs; the getters derive any
      // destination.
      if (sourceType==-1){
        GeographicLocation gl = new GeographicLocation(sx, sy);
        switch(destType) {
          case -1:
            System.out.println(
              "Location in WGS-84: lat = " + gl.getN() +
              ", long = " + gl.getE());
            break;
          case 0:
            System.out.println(
              "Location in WGS-84 (Gauss - Krüger): x = " + gl.getXwgs() +
              ", y = " + gl.getYwgs());
            break;
          case 1:
            System.out.println(
              "Location in KKJ: x = " + gl.getXkkj() +
              ", y = " + gl.getYkkj());
            break;
          case 2:
            System.out.println(
              "Location in OULU: x = " + gl.getXoulu() +
              ", y = " + gl.getYoulu());
            break;
        }
        System.exit(0);
      }
      else {
        GeographicLocation gl = new GeographicLocation(sx, sy, sourceType);
        if (sourceType==0) System.out.println("Converting from square WGS-84");
        if (sourceType==1) System.out.println("Converting from KKJ");
        if (sourceType==2) System.out.println("Converting from OULU");
        switch(destType) {
          case -1:
            System.out.println("to WGS-84");
            System.out.println(
              "Location in WGS-84: lat = "
                + gl.getN() + ", long = " + gl.getE());
            break;
          case 0:
            System.out.println("to square WGS-84");
            System.out.println(
                "Location in WGS-84 (Gauss - Krüger): x = "
                  + gl.getXwgs() + ", y = " + gl.getYwgs());
            break;
          case 1:
            System.out.println("to KKJ");
            System.out.println(
                "Location in KKJ: x = " + gl.getXkkj() +
                ", y = " + gl.getYkkj());
            break;
          case 2:
            System.out.println("to OULU");
            System.out.println(
                "Location in OULU: x = " + gl.getXoulu() +
                ", y = " + gl.getYoulu());
            break;
          default:
            break;
          }
        System.exit(0);
      }
    }
  }
}
