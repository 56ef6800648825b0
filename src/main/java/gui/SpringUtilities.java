package gui;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for panels laid out with a SpringLayout.
 */
public class SpringUtilities {

	/**
	 * Lays out the children of parent, filled row by row, in a grid of rows x cols cells. Each
	 * column is as wide as its widest child and each row as tall as its tallest. The grid starts
	 * initialX/initialY from the parent's left/top edge with xPad/yPad between cells, and the
	 * parent's preferred size fits the grid.
	 * @param parent A container with a SpringLayout and rows*cols children.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad){
		SpringLayout layout = (SpringLayout) parent.getLayout();
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		// Columns first, then rows; the parent's east and south edges end at the far edge of the
		// grid, trailing pad included.
		parentConstraints.setConstraint(SpringLayout.EAST, lineUp(parent, rows, cols, initialX, xPad, true));
		parentConstraints.setConstraint(SpringLayout.SOUTH, lineUp(parent, rows, cols, initialY, yPad, false));
	}

	/**
	 * Places the columns one after another when horizontal, else the rows.
	 * @return The spring of the far edge of the last column or row, plus its pad.
	 */
	private static Spring lineUp(Container parent, int rows, int cols, int start, int pad, boolean horizontal){
		SpringLayout layout = (SpringLayout) parent.getLayout();
		int lines = horizontal ? cols : rows;
		int cellsInLine = horizontal ? rows : cols;
		Spring edge = Spring.constant(start);
		for(int line = 0; line < lines; line++){
			SpringLayout.Constraints[] cells = new SpringLayout.Constraints[cellsInLine];
			Spring size = Spring.constant(0);
			for(int i = 0; i < cellsInLine; i++){
				// Children are filled row by row, so row r, column c is child r*cols+c; when
				// horizontal, line is the column and i the row.
				cells[i] = layout.getConstraints(parent.getComponent(horizontal ? i*cols+line : line*cols+i));
				size = Spring.max(size, horizontal ? cells[i].getWidth() : cells[i].getHeight());
			}
			for(SpringLayout.Constraints cell : cells){
				if(horizontal){
					cell.setX(edge);
					cell.setWidth(size);
				}
				else {
					cell.setY(edge);
					cell.setHeight(size);
				}
			}
			// Example: start 6, widths 50 and 80, pad 4 place columns at 6 and 60 and return 144.
			edge = Spring.sum(edge, Spring.sum(size, Spring.constant(pad)));
		}
		return edge;
	}
}
