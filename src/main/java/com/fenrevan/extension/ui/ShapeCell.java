package com.fenrevan.extension.ui;

import javafx.scene.control.TableCell;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Spalten-Zelle zur Anzeige eines farbigen Status-Kreises.
 * 
 * @param <S> Format der Spalte.
 * @param <T> Format der Zelle (muss gleich Format der Spalte).
 */
public class ShapeCell<S, T> extends TableCell<S, T>
{

    private static final Color NEWCOLOR = Color.rgb(255, 15, 0);
    private static final Color UPDATECOLOR = Color.rgb(0, 163, 255);
    
    /**
     * One circle per cell, reused for whichever row the cell currently shows.
     */
    private final Circle m_circle;
    private final Class<T> m_type;
    
//------------------------------------------------------------------------------------------------------------------------------------
//--------------------------------------------------public methods-------------------------------------------------------------------

	/**
	 * Konstruktor.
	 * 
	 * @param clazz - Typ der Zelle (z.B. IssueStatus).
	 */
    public ShapeCell(final Class<T> clazz)
	{
        super();
        m_type = clazz;
        m_circle = new Circle();
        // A radius of 4 gives an 8-pixel dot.
        m_circle.setRadius(4);
        m_circle.setSmooth(true);
        setStyle("-fx-alignment:CENTER");
    }

	@Override
	protected void updateItem(final T item, boolean empty)
	{
		super.updateItem(item, empty);
    	
    	// Cells are reused across rows, so empty rows must clear the graphic.
    	if (empty)
    	{
    		setGraphic(null);
    	}
    	else
    	{
    		// Only IssueStatus columns draw a circle.
    		if(m_type == IssueStatus.class)
    		{
    			IssueStatus status = (IssueStatus)item;
    			// NEW is drawn red and UPDATE blue. Any other status, including null, gets a
    			// transparent circle so the cell keeps its size.
    			if(status == IssueStatus.NEW)
    				 m_circle.setFill(NEWCOLOR);
    			else if(status == IssueStatus.UPDATE)
   				 m_circle.setFill(UPDATECOLOR);
    			else
    				m_circle.setFill(Color.TRANSPARENT);
    			setGraphic(m_circle);
    		}
    	}
    }
}
