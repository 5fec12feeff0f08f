package com.obvania.location.Model;

/**
 * A position on the map; base of BTS and Location.
 */
public class Point {
    private double X;
    public double getX(){return this.X;}
    private double Y;
    public double getY(){return this.Y;}

    public Point(double x,double y)
    {
        this.X=x;
        this.Y=y;
    }
}
