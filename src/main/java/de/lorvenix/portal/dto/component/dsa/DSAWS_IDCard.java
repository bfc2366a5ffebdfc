/*
 * Configures an ID card component with activators, card properties and issued card instances, plus
 * a default background, a help page, a colour, a code validation pattern and an update flag.
 */
package de.lorvenix.portal.dto.component.dsa;

import de.lorvenix.portal.dto.component.Component;

import java.util.ArrayList;
import java.util.List;

public class DSAWS_IDCard extends Component {

	/**
	 * The three lists start empty rather than null.
	 */
	public List<DSAWS_IDCardActivator> activators = new ArrayList<DSAWS_IDCardActivator>();
	public List<DSAWS_IDCardProperty> cardProperties = new ArrayList<DSAWS_IDCardProperty>();
	public List<DSAWS_IDCardInstance> cardInstances = new ArrayList<DSAWS_IDCardInstance>();
	
	public String defaultBackgroundNoCardURL;
	public String defaultBackgroundNoImagePath;
	
	public String helpPageURL;
	public String helpPagePath;

	public String backgroundColor;
	public String codeValidationRegEx;
	
	public boolean clientUpdateRequired = false;
	
}
