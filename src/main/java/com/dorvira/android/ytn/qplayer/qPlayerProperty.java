/*
 * Holds a video player's layout and behaviour settings for three states: default, zoom and full
 * screen. The active state comes from the zoom and full flags, and full is checked first. Setters
 * store positions, anchoring flags, drag modes, control hold times and string key/value pairs. The
 * is...Able and get... queries combine these to decide which gestures, menus and offsets apply.
 * setPlayerPosition and setDragZoom convert coordinates using the frame size and anchoring flags
 * current at call time, so setFrameSize and setPositionMode/_ZOOM must run before them.
 */
package com.dorvira.android.ytn.qplayer;

import android.graphics.Rect;

import java.util.ArrayList;

public class qPlayerProperty {
    /**
     * Callback fired by setIsZoom and setIsFull only; setZoomFull, init and copy change the same
     * flags without notifying.
     */
    public interface OnPropertyListener {
        public abstract void OnIsZoom(boolean bZoom);
        public abstract void OnFullVideo(boolean isFull);
    }

    /**
     * Gesture behaviour chosen separately for the default state and the zoom state: NONE makes
     * isTransAble false, MOVE enables isMoveAble, ZOOM enables isZoomAble.
     */
    public enum DRAG_MODE {
        NONE,
        MOVE,
        ZOOM,
    }

    /**
     * Stored by setDragZoom and copied by copy, but only getDragType reads it in this class.
     */
    public enum DRAG_TYPE {
        UP,
        DOWN,
    }

    /**
     * Only setPropertyChangeCnt increments this; init does not reset it and copy does not copy it.
     */
    private int                 m_nPropertyChangeCnt = 0;

    private int                 m_nFrameWidth;
    private int                 m_nFrameHeight;

    private boolean             m_bIsZoom;
    private boolean             m_bIsLive;

    /**
     * Anchoring flags for the default state. A false X/Y means the coordinate given to
     * setPlayerPosition is measured from the frame's right/bottom edge. A false W/H means the
     * given point is the player's right/bottom edge. The M flag feeds isMenuAble.
     */
    private boolean             m_bXMODE;
    private boolean             m_bYMODE;
    private boolean             m_bWMODE;
    private boolean             m_bHMODE;
    private boolean             m_bMMODE;
    private DRAG_MODE           m_nDragMode;
    private int                 m_nPosX;
    private int                 m_nPosY;
    private int                 m_nWidth;
    private int                 m_nHeight;

    /**
     * Zoom-state counterparts of the anchoring and menu flags, applied by setDragZoom and read by
     * isMenuAble and isDoubleTapAble.
     */
    private boolean             m_bXMODE_ZOOM;
    private boolean             m_bYMODE_ZOOM;
    private boolean             m_bWMODE_ZOOM;
    private boolean             m_bHMODE_ZOOM;
    private boolean             m_bMMODE_ZOOM;
    private DRAG_TYPE           m_nDragType_ZOOM;
    private DRAG_MODE           m_nDragMode_ZOOM;
    private int                 m_nPosX_ZOOM;
    private int                 m_nPosY_ZOOM;
    private int                 m_nWidth_ZOOM;
    private int                 m_nHeight_ZOOM;

    /**
     * init sets this to the whole frame, so it uses whatever frame size was set before init.
     */
    private Rect                m_rLimitPos = new Rect();
    /**
     * Bounds for isReturnAreaPos; a side equal to -1 is unbounded. init does not reset it, but
     * copy overwrites it.
     */
    private Rect                m_rReturnArea = new Rect();

    private boolean             m_bIsAttach;
    /**
     * Clamp bounds for getScrollPosX/Y; a side equal to -1 disables that clamp, and init sets all
     * four to -1.
     */
    private Rect                m_rLimitPos_ATTACH = new Rect();

    private boolean             m_bIsFull;
    private boolean             m_bShowStatusBar;
    private boolean             m_bMMODE_FULL;

    /**
     * Parallel lists: the value for m_scriptKey[i] is m_scriptVal[i]. addScript and copy both add
     * at the same index so the lengths stay equal.
     */
    private ArrayList<String>   m_scriptKey;
    private ArrayList<String>   m_scriptVal;

    private int                 m_nPosX_SCROLL;
    private int                 m_nPosY_SCROLL;
    /**
     * Web scroll offsets are subtracted from the scroll position in getScrollPosX/Y; neither init
     * nor copy touches them.
     */
    private int                 m_nWebScrollX = 0;
    private int                 m_nWebScrollY = 0;

    /**
     * Control display times per state, with separate playing and paused values; init sets each to
     * 3000. A value of 0 makes getControlViewHold report the controls as held, and
     * getControlShowTime then returns 0.
     */
    private int                 m_controlViewHold;
    private int                 m_controlViewHold_Pause;
    private int                 m_controlViewHold_ZOOM;
    private int                 m_controlViewHold_Pause_ZOOM;
    private int                 m_controlViewHold_FULL;
    private int                 m_controlViewHold_Pause_FULL;

    private boolean             m_bSwipeSeek;
    private boolean             m_bSwipeSeek_FULL;
    private boolean             m_bSwipeSeek_ZOOM;

    private boolean             m_bDeviceOrienEnable;
    private boolean             m_bAutopause;

    private boolean             m_bIsVerticalFull;

    private OnPropertyListener  m_onPropertyListener = null;

    /**
     * The lists are created before init because init calls isEmpty on them. The frame size is set
     * before init because init sizes m_rLimitPos from it.
     */
    public qPlayerProperty(int nFrameWidth, int nFrameHeight) {
        m_scriptKey = new ArrayList<String>();
        m_scriptVal = new ArrayList<String>();

        setFrameSize(nFrameWidth, nFrameHeight);
        init();
    }

    public void setOnPropertyListener(OnPropertyListener listener) {
        m_onPropertyListener = listener;
    }

    /**
     * Restores the defaults: live, all anchors true, menu on in default and full, off in zoom,
     * ZOOM drag modes, swipe seek off. It leaves the change counter, return area, web scroll and
     * listener as they were.
     */
    public void init() {
        try {

            m_bIsLive = true;

            m_bXMODE = true;
            m_bYMODE = true;
            m_bWMODE = true;
            m_bHMODE = true;

            m_bXMODE_ZOOM = true;
            m_bYMODE_ZOOM = true;
            m_bWMODE_ZOOM = true;
            m_bHMODE_ZOOM = true;

            m_bMMODE = true;
            m_nDragMode = DRAG_MODE.ZOOM;

            m_nPosX = 0;
            m_nPosY = 0;
            m_nWidth = 0;
            m_nHeight = 0;

            m_rLimitPos.set(0, 0, m_nFrameWidth, m_nFrameHeight);

            m_bIsZoom = false;

            m_bMMODE_ZOOM = false;

            m_nDragType_ZOOM = DRAG_TYPE.DOWN;
            m_nDragMode_ZOOM = DRAG_MODE.ZOOM;

            m_nPosX_ZOOM = 0;
            m_nPosY_ZOOM = 0;
            m_nWidth_ZOOM = 0;
            m_nHeight_ZOOM = 0;

            m_bIsAttach = false;
            m_rLimitPos_ATTACH.set(-1, -1, -1, -1);

            m_bIsFull = false;
            m_bShowStatusBar = false;
            m_bMMODE_FULL = true;

            if( !m_scriptKey.isEmpty()) {
                m_scriptKey.clear();
            }

            if( !m_scriptVal.isEmpty() ) {
                m_scriptVal.clear();
            }

            m_nPosX_SCROLL = 0;
            m_nPosY_SCROLL = 0;

            m_controlViewHold = 3000;
            m_controlViewHold_Pause = 3000;
            m_controlViewHold_ZOOM = 3000;
            m_controlViewHold_Pause_ZOOM = 3000;
            m_controlViewHold_FULL = 3000;
            m_controlViewHold_Pause_FULL = 3000;

            m_bSwipeSeek = false;
            m_bSwipeSeek_FULL = false;
            m_bSwipeSeek_ZOOM = false;

            m_bDeviceOrienEnable = true;
            m_bAutopause = true;
            m_bIsVerticalFull = true;

        }
        catch( Exception e ) {

        }
    }

    /**
     * Runs init first, then overwrites this instance with the other's values. The change counter,
     * web scroll offsets and listener are not taken from the source. Rects are copied with set, so
     * the two instances do not share Rect objects.
     */
    public void copy( qPlayerProperty property ) {

        init();

        try {
            m_bIsLive = property.m_bIsLive;
            m_bXMODE = property.m_bXMODE;
            m_bYMODE = property.m_bYMODE;
            m_bWMODE = property.m_bWMODE;
            m_bHMODE = property.m_bHMODE;
            m_bXMODE_ZOOM = property.m_bXMODE_ZOOM;
            m_bYMODE_ZOOM = property.m_bYMODE_ZOOM;
            m_bWMODE_ZOOM = property.m_bWMODE_ZOOM;
            m_bHMODE_ZOOM = property.m_bHMODE_ZOOM;
            m_bMMODE = property.m_bMMODE;

            m_nDragMode = property.m_nDragMode;
            m_nPosX = property.m_nPosX;
            m_nPosY = property.m_nPosY;
            m_nWidth = property.m_nWidth;
            m_nHeight = property.m_nHeight;

            m_bIsZoom = property.m_bIsZoom;

            m_bMMODE_ZOOM = property.m_bMMODE_ZOOM;

            m_nDragType_ZOOM = property.m_nDragType_ZOOM;
            m_nDragMode_ZOOM = property.m_nDragMode_ZOOM;
            m_nPosX_ZOOM = property.m_nPosX_ZOOM;
            m_nPosY_ZOOM = property.m_nPosY_ZOOM;
            m_nWidth_ZOOM = property.m_nWidth_ZOOM;
            m_nHeight_ZOOM = property.m_nHeight_ZOOM;

            m_bIsAttach = property.m_bIsAttach;
            m_bIsFull = property.m_bIsFull;
            m_bShowStatusBar = property.m_bShowStatusBar;
            m_bMMODE_FULL = property.m_bMMODE_FULL;

            m_rLimitPos.set( property.m_rLimitPos );
            m_rLimitPos_ATTACH.set( property.m_rLimitPos_ATTACH );
            m_rReturnArea.set( property.m_rReturnArea );

            m_scriptKey.clear();
            m_scriptVal.clear();

            // Walks the source's key count and reads its values at the same index, relying on both
            // source lists having equal length. Since both lists were just cleared, add(i, ...)
            // appends.
            for( int i = 0; i < property.m_scriptKey.size(); i++ ) {
                m_scriptKey.add(i, property.m_scriptKey.get(i));
                m_scriptVal.add(i, property.m_scriptVal.get(i));
            }

            m_nPosX_SCROLL = property.m_nPosX_SCROLL;
            m_nPosY_SCROLL = property.m_nPosY_SCROLL;

            m_nFrameWidth = property.m_nFrameWidth;
            m_nFrameHeight = property.m_nFrameHeight;

            m_controlViewHold = property.m_controlViewHold;
            m_controlViewHold_Pause = property.m_controlViewHold_Pause;
            m_controlViewHold_ZOOM = property.m_controlViewHold_ZOOM;
            m_controlViewHold_Pause_ZOOM = property.m_controlViewHold_Pause_ZOOM;
            m_controlViewHold_FULL = property.m_controlViewHold_FULL;
            m_controlViewHold_Pause_FULL = property.m_controlViewHold_Pause_FULL;

            m_bSwipeSeek = property.m_bSwipeSeek;
            m_bSwipeSeek_FULL = property.m_bSwipeSeek_FULL;
            m_bSwipeSeek_ZOOM = property.m_bSwipeSeek_ZOOM;

            m_bDeviceOrienEnable = property.m_bDeviceOrienEnable;
            m_bAutopause = property.m_bAutopause;
            m_bIsVerticalFull = property.m_bIsVerticalFull;

        }
        catch( Exception e ) {

        }
    }

    /**
     * Increments on every call, with no upper check; getPropertyChangeCnt returns the count.
     */
    public void setPropertyChangeCnt() { m_nPropertyChangeCnt++; }

    /**
     * Only stores the size; stored positions and m_rLimitPos are not recomputed, so callers must
     * reapply them.
     */
    public void setFrameSize(int nFrameWidth, int nFrameHeight) {

        m_nFrameWidth = nFrameWidth;
        m_nFrameHeight = nFrameHeight;

    }

    /**
     * Affects only later setPlayerPosition calls; the position already stored is not reconverted.
     */
    public void setPositionMode(boolean bXMode, boolean bYMode, boolean bWMode, boolean bHMode, boolean bMMode) {

        m_bXMODE = bXMode;
        m_bYMODE = bYMode;
        m_bWMODE = bWMode;
        m_bHMODE = bHMode;
        m_bMMODE = bMMode;

    }

    public void setPositionMode_ZOOM(boolean bXMode, boolean bYMode, boolean bWMode, boolean bHMode, boolean bMMode) {

        m_bXMODE_ZOOM = bXMode;
        m_bYMODE_ZOOM = bYMode;
        m_bWMODE_ZOOM = bWMode;
        m_bHMODE_ZOOM = bHMode;
        m_bMMODE_ZOOM = bMMode;

    }

    /**
     * A zero width is derived from the height at 16:9, and a zero height from the width at 9:16,
     * with integer truncation. Height 180 gives width 320, and height 100 gives 177. If both are
     * zero, both stay zero. Anchoring then runs: with frame width 1080, X and W false, x 20 and
     * width 320, x becomes 1080-20=1060, then 1060-320=740. The player's right edge then sits 20
     * from the frame's right.
     */
    public void setPlayerPosition(int nPosX, int nPosY, int nWidth, int nHeight) {

        try {
            m_nPosX = nPosX;
            m_nPosY = nPosY;
            m_nWidth = nWidth;
            m_nHeight = nHeight;

            if( m_nWidth == 0 ) {
                m_nWidth = m_nHeight * 16 / 9;
            }

            if( m_nHeight == 0 ) {
                m_nHeight = m_nWidth * 9 / 16;
            }

            if(!m_bXMODE)
                m_nPosX = m_nFrameWidth - m_nPosX;

            if(!m_bYMODE)
                m_nPosY = m_nFrameHeight - m_nPosY;

            if(!m_bWMODE)
                m_nPosX -= m_nWidth;

            if(!m_bHMODE)
                m_nPosY -= m_nHeight;
        }
        catch( Exception e ) {

        }

    }

    public void setDragMode( DRAG_MODE dragMode ) {
        m_nDragMode = dragMode;
    }

    /**
     * Same size derivation and anchoring as setPlayerPosition, but for the zoom state, using the
     * _ZOOM flags; the drag mode and type are stored as given.
     */
    public void setDragZoom( DRAG_MODE dragMode, DRAG_TYPE dragType, int nPosX, int nPosY, int nWidth, int nHeight ) {

        try {
            m_nDragMode_ZOOM = dragMode;
            m_nDragType_ZOOM = dragType;
            m_nPosX_ZOOM = nPosX;
            m_nPosY_ZOOM = nPosY;
            m_nWidth_ZOOM = nWidth;
            m_nHeight_ZOOM = nHeight;

            if( m_nWidth_ZOOM == 0 ) {
                m_nWidth_ZOOM = m_nHeight_ZOOM * 16 / 9;
            }

            if( m_nHeight_ZOOM == 0 ) {
                m_nHeight_ZOOM = m_nWidth_ZOOM * 9 / 16;
            }

            if(!m_bXMODE_ZOOM)
                m_nPosX_ZOOM = m_nFrameWidth - m_nPosX_ZOOM;

            if(!m_bYMODE_ZOOM)
                m_nPosY_ZOOM = m_nFrameHeight - m_nPosY_ZOOM;

            if(!m_bWMODE_ZOOM)
                m_nPosX_ZOOM -= m_nWidth_ZOOM;

            if(!m_bHMODE_ZOOM)
                m_nPosY_ZOOM -= m_nHeight_ZOOM;
        }
        catch( Exception e ) {

        }

    }

    public void setReturnArea(int left, int top, int right, int bottom) {

        try {
            m_rReturnArea.set( left, top, right, bottom );
        }
        catch( Exception e ) {
        }
    }

    /**
     * The field is updated before the listener runs, so a listener that calls isZoom sees the new
     * value; anything the listener throws is caught here.
     */
    public void setIsZoom(boolean bIsZoom) {
        m_bIsZoom = bIsZoom;
        try {
            if(m_onPropertyListener!=null) m_onPropertyListener.OnIsZoom(bIsZoom);
        } catch(Exception e){}
    }

    /**
     * Attach feeds isScrollAble and the zoom case of getScrollPosX/Y.
     */
    public void setAttach(boolean bIsAttach) { m_bIsAttach = bIsAttach; }

    public void setLimitPos_ATTACH(int left, int top, int right, int bottom) {
        try {
            m_rLimitPos_ATTACH.set( left, top, right, bottom );
        }
        catch( Exception e ) {

        }
    }

    public void setLimitPos(int left, int top, int right, int bottom) {
        try {
            m_rLimitPos.set( left, top, right, bottom );
        }
        catch( Exception e ) {

        }
    }

    /**
     * Both values apply only while full: status-bar visibility via isShowStatus_FULL, and menus
     * via isMenuAble.
     */
    public void setFullMode(boolean bShowStatusBar, boolean bMMODE_FULL) {
        m_bShowStatusBar = bShowStatusBar;
        m_bMMODE_FULL = bMMODE_FULL;
    }

    /**
     * Same ordering as setIsZoom: field first, then the listener, whose exceptions are caught.
     */
    public void setIsFull(boolean isFull) {
        m_bIsFull = isFull;
        try {
            if(m_onPropertyListener!=null) m_onPropertyListener.OnFullVideo(isFull);
        } catch(Exception e) {}

    }

    /**
     * init sets live to true, which keeps isSwipeSeekAble false until this is called with false.
     */
    public void setIsLive(boolean isLive) { m_bIsLive = isLive; }

    /**
     * Insert-or-replace: a new key is appended with its value, while an existing key keeps its
     * position and only its value is replaced. indexOf compares with equals, so keys never
     * duplicate.
     */
    public void addScript( String key, String value ) {
        try {
            int index = m_scriptKey.indexOf(key);
            if( index == -1 ) {
                index = m_scriptKey.size();
                m_scriptKey.add(index, key);
                m_scriptVal.add(index, value);
            }
            else {
                m_scriptVal.set(index, value);
            }
        }
        catch( Exception e ) {

        }
    }

    /**
     * Sets both state flags silently, without calling the listener.
     */
    public void setZoomFull(boolean isZoom, boolean isFull) {
        m_bIsZoom = isZoom;
        m_bIsFull = isFull;
    }

    public void setScrollPosX( int value ) { m_nPosX_SCROLL = value; }
    public void setScrollPosY( int value ) { m_nPosY_SCROLL = value; }

    public void setWebScrollPosX( int value ) { m_nWebScrollX = value; }
    public void setWebScrollPosY( int value ) { m_nWebScrollY = value; }

    public void setControlViewHold(int controlViewHold, int controlViewHold_Pause) {
        m_controlViewHold = controlViewHold;
        m_controlViewHold_Pause = controlViewHold_Pause;
    }

    public void setControlViewHold_ZOOM(int controlViewHold_ZOOM, int controlViewHold_Pause_ZOOM) {
        m_controlViewHold_ZOOM = controlViewHold_ZOOM;
        m_controlViewHold_Pause_ZOOM = controlViewHold_Pause_ZOOM;
    }

    public void setControlViewHold_FULL(int controlViewHold_FULL, int controlViewHold_Pause_FULL) {
        m_controlViewHold_FULL = controlViewHold_FULL;
        m_controlViewHold_Pause_FULL = controlViewHold_Pause_FULL;
    }

    public void setSwipeSeek(boolean isSwipeSeek) { m_bSwipeSeek = isSwipeSeek; }
    public void setSwipeSeek_FULL(boolean isSwipeSeek_FULL) { m_bSwipeSeek_FULL = isSwipeSeek_FULL; }
    public void setSwipeSeek_ZOOM(boolean isSwipeSeek_ZOOM) { m_bSwipeSeek_ZOOM = isSwipeSeek_ZOOM; }

    public void setDeviceOrienEnable(boolean isOrienEnable) { m_bDeviceOrienEnable = isOrienEnable; }
    public void setAutoPause(boolean isAutopause) { m_bAutopause = isAutopause; }

    public void setIsVerticalFull(boolean isFull) { m_bIsVerticalFull = isFull; }

    public int getFrameWidth() { return m_nFrameWidth; }
    public int getFrameHeight() { return m_nFrameHeight; }

    public int getPropertyChangeCnt() { return m_nPropertyChangeCnt; }

    /**
     * Returns the empty string both for an absent key and on any exception, so callers cannot tell
     * absence from a stored empty value.
     */
    public String getScript( String key ) {
        try {
            int index = m_scriptKey.indexOf(key);
            if( index == -1 ) {
                return "";
            }

            return m_scriptVal.get(index);
        }
        catch( Exception e ) {

        }

        return "";
    }

    public boolean getXMODE() { return m_bXMODE; }
    public boolean getYMODE() { return m_bYMODE; }
    public boolean getWMODE() { return m_bWMODE; }
    public boolean getHMODE() { return m_bHMODE; }
    public boolean getMMODE() { return m_bMMODE; }

    public boolean getXMODE_ZOOM() { return m_bXMODE_ZOOM; }
    public boolean getYMODE_ZOOM() { return m_bYMODE_ZOOM; }
    public boolean getWMODE_ZOOM() { return m_bWMODE_ZOOM; }
    public boolean getHMODE_ZOOM() { return m_bHMODE_ZOOM; }
    public boolean getMMODE_ZOOM() { return m_bMMODE_ZOOM; }
    public boolean getMMODE_FULL() { return m_bMMODE_FULL; }

    public DRAG_MODE getDragMode() { return m_nDragMode; }
    /**
     * Adds the scroll offset, which is 0 unless the player is attached in the default state or
     * attached in zoom with ZOOM drag mode.
     */
    public int getPosX() { return m_nPosX + getScrollPosX(); }
    public int getPosY() { return m_nPosY + getScrollPosY(); }
    public int getWidth() { return m_nWidth; }
    public int getHeight() { return m_nHeight; }

    public DRAG_TYPE getDragType() { return m_nDragType_ZOOM; }
    public DRAG_MODE getDragMode_ZOOM() { return m_nDragMode_ZOOM; }
    public int getPosX_ZOOM() { return m_nPosX_ZOOM; }
    public int getPosY_ZOOM() { return m_nPosY_ZOOM; }
    public int getWidth_ZOOM() { return m_nWidth_ZOOM; }
    public int getHeight_ZOOM() { return m_nHeight_ZOOM; }

    public boolean getSwipeSeek() { return m_bSwipeSeek; }
    public boolean getSwipeSeek_ZOOM() { return m_bSwipeSeek_ZOOM; }
    public boolean getSwipeSeek_FULL() { return m_bSwipeSeek_FULL; }

    /**
     * These return the stored Rect objects themselves, so a caller that modifies them changes this
     * instance's state.
     */
    public Rect getReturnArea() { return m_rReturnArea; }
    public Rect getLimitPos_ATTACH() { return m_rLimitPos_ATTACH; }
    public Rect getLimitPos() { return m_rLimitPos; }

    /**
     * Full is tested first, so with both flags set the style is "full".
     */
    public String getPlayerStyle() {
        if( m_bIsFull ) return "full";
        if( m_bIsZoom ) return "zoom";
        return "default";
    }

    public int getWebScrollPosX() { return m_nWebScrollX; }
    public int getWebScrollPosY() { return m_nWebScrollY; }

    /**
     * Applies when scrolling is allowed, or when zoomed and attached with ZOOM drag mode. For
     * example, scroll 900 and web scroll 0 give 900. With attach bounds 0..1080 and width 320,
     * 900+320 exceeds 1080, so the result is clamped to 760. The clamp uses the default-state
     * width even in the zoom case.
     */
    public int getScrollPosX() {
        try {
            if (isScrollAble() || (m_bIsZoom && m_nDragMode_ZOOM == DRAG_MODE.ZOOM && m_bIsAttach)) {
                int nPosX = m_nPosX_SCROLL - m_nWebScrollX;
                Rect rAreaPos = getLimitPos_ATTACH();
                if (rAreaPos.left != -1 && nPosX < rAreaPos.left)
                    nPosX = rAreaPos.left;
                if (rAreaPos.right != -1 && nPosX + m_nWidth > rAreaPos.right)
                    nPosX = rAreaPos.right - m_nWidth;
                return nPosX;
            }
        }
        catch( Exception e) {

        }
        return 0;
    }

    /**
     * Vertical counterpart of getScrollPosX, clamped against the attach top and bottom and the
     * default-state height.
     */
    public int getScrollPosY() {
        try {
            if (isScrollAble() || (m_bIsZoom && m_nDragMode_ZOOM == DRAG_MODE.ZOOM && m_bIsAttach)) {
                int nPosY = m_nPosY_SCROLL - m_nWebScrollY;
                Rect rAreaPos = getLimitPos_ATTACH();
                if (rAreaPos.top != -1 && nPosY < rAreaPos.top)
                    nPosY = rAreaPos.top;
                if (rAreaPos.bottom != -1 && nPosY + m_nHeight > rAreaPos.bottom)
                    nPosY = rAreaPos.bottom - m_nHeight;
                return nPosY;
            }
        }
        catch( Exception e) {

        }
        return 0;
    }

    /**
     * True means the controls stay shown, which is when the hold time for the current state is 0.
     * When not playing, the paused variant decides. Full is checked before zoom, and the full test
     * !(x != 0) equals x == 0.
     */
    public boolean getControlViewHold(boolean isPlay) {
        if( !isPlay )
            return getControlViewHold_Pause();

        if( isFull() )
            return !(m_controlViewHold_FULL != 0);

        if( isZoom() )
            return (m_controlViewHold_ZOOM == 0);

        return (m_controlViewHold == 0);
    }

    /**
     * Paused hold check, with the same full-then-zoom-then-default precedence.
     */
    public boolean getControlViewHold_Pause() {
        if( isFull() )
            return (m_controlViewHold_Pause_FULL == 0);

        if( isZoom() )
            return (m_controlViewHold_Pause_ZOOM == 0);

        return (m_controlViewHold_Pause == 0);
    }

    /**
     * Returns 0 whenever the controls are held; otherwise it returns the time for the state.
     * Playing in full with a full time of 5000 gives 5000; with 0 it returns 0 through the hold
     * check.
     */
    public int getControlShowTime(boolean isPlay) {
        if( getControlViewHold(isPlay) ) {
            return 0;
        }

        if( !isPlay ) {
            return getControlShowPauseTime();
        }

        if( isFull() )
            return m_controlViewHold_FULL;

        if( isZoom() )
            return m_controlViewHold_ZOOM;

        return m_controlViewHold;
    }

    /**
     * Paused times use the same state precedence as getControlShowTime.
     */
    public int getControlShowPauseTime() {

        if( isFull() )
            return m_controlViewHold_Pause_FULL;

        if( isZoom() )
            return m_controlViewHold_Pause_ZOOM;

        return m_controlViewHold_Pause;
    }

    public boolean getDeviceOrienEnable() { return m_bDeviceOrienEnable; }
    public boolean getAutoPause() { return m_bAutopause; }
    public boolean isVerticalFull() { return m_bIsVerticalFull; }


    public boolean isZoom() { return m_bIsZoom; }

    public boolean isAttach() { return m_bIsAttach; }

    public boolean isFull() { return m_bIsFull; }

    public boolean isShowStatus_FULL() { return m_bShowStatusBar; }

    public boolean isLive() { return m_bIsLive; }

    /**
     * Always false in full. Otherwise false only when the active state's drag mode is NONE, so
     * both MOVE and ZOOM count as transformable.
     */
    public boolean isTransAble() {
        if( m_bIsFull )
            return false;

        if( !m_bIsZoom && m_nDragMode == DRAG_MODE.NONE ) {
            return false;
        }

        if( m_bIsZoom && m_nDragMode_ZOOM == DRAG_MODE.NONE) {
            return false;
        }

        return true;
    }

    /**
     * Never in full; otherwise true only when the active state's drag mode is MOVE.
     */
    public boolean isMoveAble() {
        if( m_bIsFull )
            return false;

        if( !m_bIsZoom && m_nDragMode == DRAG_MODE.MOVE ) {
            return true;
        }

        if( m_bIsZoom && m_nDragMode_ZOOM == DRAG_MODE.MOVE ) {
            return true;
        }

        return false;
    }

    /**
     * The zoom-state branch does not test the full flag, while the default-state branch requires
     * full to be off.
     */
    public boolean isZoomAble() {
        if( m_bIsZoom && m_nDragMode_ZOOM == DRAG_MODE.ZOOM) {
            return true;
        }

        if( !m_bIsZoom && !m_bIsFull && m_nDragMode == DRAG_MODE.ZOOM ) {
            return true;
        }

        return false;
    }

    /**
     * The flags are checked per state. If both zoom and full are set, either the full or the zoom
     * menu flag is enough.
     */
    public boolean isMenuAble() {
        if( m_bIsFull && m_bMMODE_FULL)
            return true;

        if( m_bIsZoom && m_bMMODE_ZOOM)
            return true;

        if( !m_bIsFull && !m_bIsZoom && m_bMMODE )
            return true;

        return false;
    }

    /**
     * True only in the default state while attached; this also gates the scroll offsets in
     * getPosX/Y.
     */
    public boolean isScrollAble(){
        if( m_bIsFull )
            return false;

        if( m_bIsZoom )
            return false;

        if( !m_bIsAttach )
            return false;

        return true;
    }

    /**
     * Requires zoom without full, the zoom menu off, and MOVE drag mode in zoom.
     */
    public boolean isDoubleTapAble() {
        if( m_bIsFull )
            return false;

        if( !m_bIsZoom )
            return false;

        if( m_bMMODE_ZOOM )
            return false;

        if( m_nDragMode_ZOOM != DRAG_MODE.MOVE )
            return false;

        return true;
    }

    /**
     * Requires zoom without full in MOVE drag mode; bounds are inclusive and -1 sides are skipped.
     * With the area (0,0,200,200), the point (200,50) is inside and (201,50) is not.
     */
    public boolean isReturnAreaPos(int posX, int posY) {
        if( m_bIsFull )
            return false;

        if( !m_bIsZoom )
            return false;

        if( m_nDragMode_ZOOM != DRAG_MODE.MOVE )
            return false;

        if( m_rReturnArea.left != -1 && m_rReturnArea.left > posX )
            return false;

        if( m_rReturnArea.top != -1 && m_rReturnArea.top > posY )
            return false;

        if( m_rReturnArea.right != -1 && m_rReturnArea.right < posX )
            return false;

        if( m_rReturnArea.bottom != -1 && m_rReturnArea.bottom < posY )
            return false;

        return true;
    }

    /**
     * True only when zoomed, not full, and the zoom drag mode is ZOOM.
     */
    public boolean isZoomCloseAble() {
        if( m_bIsFull )
            return false;

        if( !m_bIsZoom )
            return false;

        if( m_nDragMode_ZOOM != DRAG_MODE.ZOOM )
            return false;

        return true;
    }

    /**
     * Live content never swipe-seeks. Otherwise each state's own flag decides, and with both zoom
     * and full set, either the zoom or the full flag is enough.
     */
    public boolean isSwipeSeekAble() {
        if( m_bIsLive )
            return false;

        if( !m_bIsZoom && !m_bIsFull && m_bSwipeSeek ) {
            return true;
        }

        if( m_bIsZoom && m_bSwipeSeek_ZOOM ) {
            return true;
        }

        if( m_bIsFull && m_bSwipeSeek_FULL ) {
            return true;
        }

        return false;
    }

    /**
     * Unconditionally true; no state is consulted.
     */
    public boolean isFullAble() { return true; }


}
