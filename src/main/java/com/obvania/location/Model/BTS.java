/*
 * Models a base station as a Point with a string ID plus its latest distance and proximity band.
 * New instances copy the given point's coordinates and start at distance -1 with
 * Proximity.Unknown, meaning not yet measured; clone returns null rather than throwing.
 */
package com.obvania.location.Model;

public class BTS extends Point implements Cloneable
{
	private String ID;
	public String getID() {
		return ID;
	}
	//距离
	private double Distance;
	public double getDistance() {
		return Distance;
	}
	public void setDistance(double distance) {
		Distance = distance;
	}
	//距离范围
	private Proximity ProximityRange;
	public Proximity getProximityRange() {
		return ProximityRange;
	}
	public void setProximityRange(Proximity proximityRange) {
		ProximityRange = proximityRange;
	}

	public BTS(String id,Point point)
	{
		super(point.getX(), point.getY());
		this.ID=id;
		this.Distance=-1;
		this.ProximityRange=Proximity.Unknown;
	}

	public Point getPoint(){
		return new Point(this.getX(),this.getY());
	}

	public BTS clone() {
		try {
			return (BTS)super.clone();
		}catch (Exception ex){
			return null;
		}
	}
}
