/*
 * An empty class marked deprecated, declaring no members.
 */
package cz.zenneren.android.allegroreality.special;

@Deprecated
public class ServiceCenterList
{
}
