/*
 * Enumerates the component kinds by name; several constants, such as BonusCampaign and
 * InteractiveList, share a name with a class in this package.
 */
package de.lorvenix.portal.dto.component;

public enum ComponentType {
	TextImage,

	Gallery,

	List,

	Map,

	Booklet,

	BonusProgram,

	Recommendation,

	Coupons, About, Help, ResourceUpload,

	Custom, WlanAccessComponent, PushHistory, BonusCampaign,
                            InteractiveList,

	ImageNavigation, TwoShotImageProvider,

	ContactBook,

	Chat,

	ItemTracker, Workbook, Profile, FileShare, Application, DSAWS_IDCard,
	Wikitude_AR, WIFIConnect,

	BlueCode
}
