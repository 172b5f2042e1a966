/*
 * Holds one fuel_type lookup row. FuelService.getAllFuel stores these rows, and the detail dialog
 * reads them back by id to show fuel names.
 */
package id.my.kaharman.pombensin;

/**
 * One row of the "fuel_type" table, for example Pertamax with RON 92.
 */
public class FuelType {
	int    id;
	String type;
	int    ron;
	int    color;
	int    price;
	String picture;
	String description;

	FuelType(int id, String type, int ron, int color, int price, String picture, String description) {
		this.id = id;
		this.type = type;
		this.ron = ron;
		this.color = color;
		this.price = price;
		this.picture = picture;
		this.description = description;
	}
}
