/*
 * Plain holder for a location's id, name, address and coordinates, with no JSON parsing of its
 * own.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

public class ToodledoLocation {
  private int    id;
  private String name;
  private String address;
  /**
   * Stored in whatever units the caller passes; the setters do no range check.
   */
  private double latitude;
  private double longitude;

  public ToodledoLocation() {

  }

  /**
   * Chains to the three-argument constructor. Built with that one alone, latitude and longitude
   * stay 0.0, which this class does not distinguish from a point actually at 0, 0.
   */
  public ToodledoLocation(int id, String name, String address,
    double latitude, double longitude) {
    this(id, name, address);

    this.latitude = latitude;
    this.longitude = longitude;
  }

  public ToodledoLocation(int id, String name, String address) {
    this.id = id;
    this.name = name;
    this.address = address;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }
}
