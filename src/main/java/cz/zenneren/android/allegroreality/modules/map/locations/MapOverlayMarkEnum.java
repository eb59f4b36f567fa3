/*
 * Chooses the map marker drawable for one or more listing clients. Each constant holds a drawable
 * resource id, either a ClientEnum marker or a combined marker. The two-argument getEnum folds in
 * one client at a time, starting from null, so feeding each result back builds up a mark for
 * several clients. isEnumSimpleEnum tells single-client marks from combined ones.
 */
package cz.zenneren.android.allegroreality.modules.map.locations;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.modules.ClientEnum;

public enum MapOverlayMarkEnum
    {
        /**
         * _UNKNOWN reuses the _BEZREALITKY marker, so an unmatched mark still draws that image.
         */
        _UNKNOWN(ClientEnum._BEZREALITKY.getMarkerId()),
        _BZR(ClientEnum._BEZREALITKY.getMarkerId()),
        _WIKI(ClientEnum._WIKIREALITY.getMarkerId()),
        _DEVEL(ClientEnum._IDEVELOPER.getMarkerId()),
        _BZR_MULTI(R.drawable.mark_bzr_m),
        _WIKI_MULTI(R.drawable.mark_wiki_m),
        _DEVEL_MULTI(R.drawable.mark_devel_m),
        _BZR_WIKI(R.drawable.mark_bzr_wiki_m),
        _BZR_DEVEL(R.drawable.mark_bzr_devel_m),
        _WIKI_DEVEL(R.drawable.mark_wiki_devel_m),
        _BZR_WIKI_DEVEL(R.drawable.mark_bzr_wiki_devel_m);

    /**
     * Set once per constant when the enum loads and read through getMarkerResId.
     */
    private int markerResId;

    private MapOverlayMarkEnum(int markerResId)
        {
            this.markerResId = markerResId;
        }

    public int getMarkerResId()
        {
            return markerResId;
        }


    /**
     * Return MapOverlayMarkEnum by clientEnum
     *
     * @param clientEnum
     * @return
     */
    public static MapOverlayMarkEnum getEnum(ClientEnum clientEnum)
        {
            // Starts as _UNKNOWN, so a null client or any client other than the three checked
            // below returns it.
            MapOverlayMarkEnum result = _UNKNOWN;
            if (clientEnum == ClientEnum._BEZREALITKY)
                {
                    result = _BZR;
                }
            else if (clientEnum == ClientEnum._WIKIREALITY)
                {
                    result = _WIKI;
                }
            else if (clientEnum == ClientEnum._IDEVELOPER)
                {
                    result = _DEVEL;
                }
            return result;
        }

    /**
     * Method returns specific Enum, merged by input parameters... mapOverlayMarkEnum and clientEnum
     *
     * @param mapOverlayMarkEnum
     * @param clientEnum
     * @return
     */
    public static MapOverlayMarkEnum getEnum(MapOverlayMarkEnum mapOverlayMarkEnum, ClientEnum clientEnum)
        {
            // Merges an existing mark with one more client. Null starts from the client alone. The
            // same client again gives its MULTI value, and a second client gives the pair. A third
            // client gives _BZR_WIKI_DEVEL, which any further client keeps. Adding a client already
            // in the pair keeps the pair.
            // For example, _BZR plus _WIKIREALITY gives _BZR_WIKI, and then _IDEVELOPER gives
            // _BZR_WIKI_DEVEL. Any pair not matched below yields _UNKNOWN.
            MapOverlayMarkEnum result = _UNKNOWN;
            // For example, a null mark with _WIKIREALITY gives _WIKI, and a null mark with a null
            // client gives _UNKNOWN.
            if (mapOverlayMarkEnum == null)
                {
                    result = getEnum(clientEnum);
                }

            else if ((mapOverlayMarkEnum == _BZR || mapOverlayMarkEnum == _BZR_MULTI)
                    && clientEnum == ClientEnum._BEZREALITKY)
                {
                    result = _BZR_MULTI;
                }

            else if ((mapOverlayMarkEnum == _BZR || mapOverlayMarkEnum == _BZR_MULTI)
                    && clientEnum == ClientEnum._WIKIREALITY)
                {
                    result = _BZR_WIKI;
                }
            else if ((mapOverlayMarkEnum == _BZR || mapOverlayMarkEnum == _BZR_MULTI)
                    && clientEnum == ClientEnum._IDEVELOPER)
                {
                    result = _BZR_DEVEL;
                }
            else if ((mapOverlayMarkEnum == _WIKI || mapOverlayMarkEnum == _WIKI_MULTI)
                    && clientEnum == ClientEnum._WIKIREALITY)
                {
                    result = _WIKI_MULTI;
                }
            else if ((mapOverlayMarkEnum == _WIKI || mapOverlayMarkEnum == _WIKI_MULTI)
                    && clientEnum == ClientEnum._BEZREALITKY)
                {
                    result = _BZR_WIKI;
                }

            else if ((mapOverlayMarkEnum == _WIKI || mapOverlayMarkEnum == _WIKI_MULTI)
                    && clientEnum == ClientEnum._IDEVELOPER)
                {
                    result = _WIKI_DEVEL;
                }

            else if ((mapOverlayMarkEnum == _DEVEL || mapOverlayMarkEnum == _DEVEL_MULTI)
                    && clientEnum == ClientEnum._IDEVELOPER)
                {
                    result = _DEVEL_MULTI;
                }
            else if ((mapOverlayMarkEnum == _DEVEL || mapOverlayMarkEnum == _DEVEL_MULTI)
                    && clientEnum == ClientEnum._BEZREALITKY)
                {
                    result = _BZR_DEVEL;
                }
            else if ((mapOverlayMarkEnum == _DEVEL || mapOverlayMarkEnum == _DEVEL_MULTI)
                    && clientEnum == ClientEnum._WIKIREALITY)
                {
                    result = _WIKI_DEVEL;
                }

            else if ((mapOverlayMarkEnum == _BZR_WIKI)
                    && (clientEnum == ClientEnum._BEZREALITKY || clientEnum == ClientEnum._WIKIREALITY))
                {
                    result = _BZR_WIKI;
                }
            else if ((mapOverlayMarkEnum == _BZR_DEVEL)
                    && (clientEnum == ClientEnum._BEZREALITKY || clientEnum == ClientEnum._IDEVELOPER))
                {
                    result = _BZR_DEVEL;
                }
            else if ((mapOverlayMarkEnum == _WIKI_DEVEL)
                    && (clientEnum == ClientEnum._WIKIREALITY || clientEnum == ClientEnum._IDEVELOPER))
                {
                    result = _WIKI_DEVEL;
                }

            else if (mapOverlayMarkEnum == _BZR_WIKI && clientEnum == ClientEnum._IDEVELOPER)
                {
                    result = _BZR_WIKI_DEVEL;
                }
            else if (mapOverlayMarkEnum == _BZR_DEVEL && clientEnum == ClientEnum._WIKIREALITY)
                {
                    result = _BZR_WIKI_DEVEL;
                }
            else if (mapOverlayMarkEnum == _WIKI_DEVEL && clientEnum == ClientEnum._BEZREALITKY)
                {
                    result = _BZR_WIKI_DEVEL;
                }
            else if (mapOverlayMarkEnum == _BZR_WIKI_DEVEL && getEnum(clientEnum) != _UNKNOWN)
                {
                    result = _BZR_WIKI_DEVEL;
                }

            // An _UNKNOWN mark never leaves _UNKNOWN, because no branch accepts it as input. For
            // example, _UNKNOWN plus _BEZREALITKY returns _UNKNOWN, not _BZR.
            return result;
        }

    /**
     * Method checks if this enum, is simple enum (is not multi)
     *
     * @param mapOverlayMarkEnum
     * @return
     */
    public static boolean isEnumSimpleEnum(MapOverlayMarkEnum mapOverlayMarkEnum)
        {
            // Only the three single-client marks count. _UNKNOWN and null return false, even
            // though _UNKNOWN shows the same image as _BZR.
            return (mapOverlayMarkEnum == _BZR || mapOverlayMarkEnum == _WIKI || mapOverlayMarkEnum == _DEVEL);
        }


    }
