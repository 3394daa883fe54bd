import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{
    public static int mode;
    public static long lastTime = System.currentTimeMillis();
    public static boolean active;
    public static int gameState;
    public static int frameCounter;
    private static Graphics graphics;
    public static String[] texts;
    public static int level;
    public static int subState;
    public static int scrollOffset;
    private static Image bufferImage;
    private static Image backgroundImage;
    private static Image overlayImage;
    public static Graphics bufferGraphics;
    public static int idleTicks;
    public static byte[] resourceData;
    private static boolean loadingDone;
    private static boolean resumePending;
    public static boolean vibrationEnabled;
    private static int keyMode;
    private static int menuIndex;
    private static int listOffset;
    public static boolean backgroundCached;
    public static boolean pausePending;
    private static boolean needsRepaint;
    private static long lastUpdateTime;
    private static byte[][] dataBlocks;
    private static Image[] images;
    public static byte[][] frameData;
    public static long startTime;
    public static Image[] sprites;
    public static int[] palette;
    public static final short[] priceTable;
    public static final short[] rewardTable;
    private static StringBuffer textBuffer;
    public static int menuCursor;
    private static long[] timestamps;
    public static int currentKey;
    private static int scale;
    private static int panelX;
    private static int panelY;
    public static int cellWidth;
    public static int cellHeight;
    public static int blockWidth;
    public static int blockHeight;
    public static int marginX;
    public static int marginY;
    public static int areaLeft;
    public static int areaTop;
    public static int areaRight;
    public static int areaBottom;
    public static int textX;
    public static int textY;
    public static int iconX;
    public static int iconY;
    public static int arrowX;
    public static int arrowY;
    private static boolean gameStarted;
    public static int currentScreen;
    public static SoundPlayer soundPlayer;
    private static int playTime;
    private static int saveSlot;
    private static int cheatTimer;
    private static int cheatStep;
    private static boolean cheatEnabled;
    public static int messageTimer;
    private static String[] messages;
    private static int optionIndex;
    private static int[] savedCredits;
    private static int[] savedPoints;
    private static int[] savedRank;
    private static boolean hidden;
    public boolean resumeScreenPending = false;
    public int savedScreen;
    public static byte[] recordData;
    public static StringBuffer readBuffer;
    public static final int[] fieldY;
    public static String baseUrl;
    private static long lastKeyTime;
    private static StringBuffer[] inputFields;
    private static int lastKey;
    public static int selectedField;
    public static boolean inputFull;
    private static int charIndex;
    public static String requestUrl;
    public static int score;
    public static short requestCount;
    public static String userName;
    public static String password;
    public static String statusMessage;
    public static int userId;
    public static final char[] charMap;
    public static final char[] decodeMap;
    public static String[] charCodes;
    public static final char[][] keyChars;
    
    // Key sequence 0, 1, 3, 0 switches on the cheat display
    private static void updateCheatCode()
    {
        if ( ! cheatEnabled )
        {
            if ( keyMode == 1 )
            {
                cheatStep = 0;
            }
            
            if ( ( cheatStep == 0 && isKeyPressed( 1024 ) ) || ( cheatStep == 1 && isKeyPressed( 128 ) ) || ( cheatStep == 2 && isKeyPressed( 2 ) ) || ( cheatStep == 3 && isKeyPressed( 1024 ) ) )
            {
                ++cheatStep;
            }
            else if ( anyKeyPressed() )
            {
                cheatStep = 0;
            }
            
            if ( cheatStep == 4 )
            {
                cheatEnabled = true;
                cheatTimer = 0;
            }
        }
        
        if ( cheatEnabled )
        {
            graphics.setClip( 0, 0, 176, 205 );
            graphics.setColor( 0xffffff );
            graphics.drawString( texts[565], 0, 180, 0 );
        }
    }
    
    private static void drawMissionMessage()
    {
        if ( GameWorld.missionActive && frameCounter % 8 > 2 )
        {
            final int i = ( GameWorld.sides[0] > 0 ) ? 0 : 1;
            drawText( graphics, new StringBuffer().append( messages[0] ).append( " : " ).append( GameWorld.missionNumbers[i] + 1 ).toString(), 40, 40, 0, 1, 0 );
        }
        else if ( messageTimer > 0 )
        {
            drawText( graphics, messages[0], 40, 40, 0, 1, 0 );
            --messageTimer;
        }
    }
    
    private static void openMenu()
    {
        GameWorld.ui.menus[menuIndex].open();
    }
    
    private static void refreshMenu()
    {
        GameWorld.ui.menus[menuIndex].refresh();
    }
    
    private static void drawOptions( final boolean b )
    {
        int delta = 0;
        drawBox( 107, 142, 58, 120, 4, 2146100970, false );
        final int[] labelIds = { 197 + ( b ? 2 : 0 ), 198, 196 + ( b ? 0 : 4 ), 195, 202, 201 };
        for ( int i = 0; i < 6; ++i )
        {
            if ( i == optionIndex )
            {
                final int rowY = 144 + i * 20;
                graphics.drawLine( 108, rowY, 115, rowY + 4 );
                graphics.drawLine( 108, rowY + 8, 115, rowY + 4 );
            }
            drawText( graphics, texts[labelIds[i]], 138, 144 + i * 20, 2, 2, 4 );
            drawText( graphics, new StringBuffer().append( Settings.values[i] ).append( "" ).toString(), 164, 144 + i * 20, 2, 2, 4 );
        }
        
        if ( isKeyPressed( 64 ) )
        {
            delta = -1;
        }
        else if ( isKeyPressed( 4 ) )
        {
            delta = 1;
        }
        
        if ( delta != 0 )
        {
            Settings.values[optionIndex] += delta;
            if ( optionIndex == 3 )
            {
                Settings.values[optionIndex] = clamp( Settings.values[optionIndex], 0, 7 );
            }
            else
            {
                Settings.values[optionIndex] = clamp( Settings.values[optionIndex], 0, 3 );
            }
            GameWorld.ui.menus[menuIndex].refresh();
        }
    }
    
    private static void backupPlayerStats()
    {
        savedCredits[0] = Player2.credits;
        savedPoints[0] = Player2.points;
        savedRank[0] = Player2.rank;
    }
    
    private static void restorePlayerStats()
    {
        Player2.credits = savedCredits[0];
        Player2.points = savedPoints[0];
        Player2.rank = savedRank[0];
    }
    
    private static void initLayout()
    {
        scale = 16;
        panelX = 176 - 528 / scale - 4;
        panelY = 205 - 336 / scale - 4;
        cellWidth = 528 / scale;
        cellHeight = 336 / scale;
        blockWidth = 1056 / scale;
        blockHeight = 672 / scale;
        marginX = 168 / scale;
        marginY = 356 / scale;
    }
    
    public final void hideNotify()
    {
        needsRepaint = true;
        active = false;
        hidden = true;
        currentKey = 0;
        if ( gameState == 4 || ( gameState == 2 && subState == 50 ) )
        {
            if ( gameState == 2 && subState == 50 )
            {
                pausePending = true;
            }
            else
            {
                enterMenu( 2 );
            }
            setState( 3 );
            backgroundCached = true;
        }
        
        try
        {
            if ( currentScreen == 10 || currentScreen == 0 || currentScreen == 8 || currentScreen == 8 )
            {
                resumeScreenPending = true;
                savedScreen = currentScreen;
            }
            
            if ( gameState == 2 && subState == 101 )
            {
                resumeScreenPending = true;
                savedScreen = currentScreen;
            }
            
            saveGame();
            
            if ( soundPlayer != null )
            {
                soundPlayer.stop();
            }
        }
        catch ( Exception x )
        {
        }
    }
    
    public final void showNotify()
    {
        loadResources();
        
        needsRepaint = true;
        hidden = false;
        needsRepaint = true;
        
        if ( gameState == 5 && ! loadingDone )
        {
            resumePending = true;
        }
        
        menuIndex = 0;
        
        if ( subState == 101 )
        {
            scrollOffset = 0;
            listOffset = 0;
        }
        
        idleTicks = 0;
        if ( gameState == 1 )
        {
            menuIndex = 1;
        }
        
        if ( ( gameState == 2 && ( subState == 124 || subState == 139 || subState == 53 ) && menuIndex == 0 ) || gameState == 9 )
        {
            menuIndex = 1;
        }
        
        lastTime = System.currentTimeMillis();
        active = false;
        if ( gameStarted && resumeScreenPending )
        {
            if ( savedScreen == 10 && gameState != 6 && subState != 3 )
            {
                resumeScreen( savedScreen );
            }
            
            resumeScreenPending = false;
        }
    }
    
    // Writes recordData to the first record of the store when b is true, reads it back otherwise
    private static boolean accessRecordStore( final String s, final boolean b )
    {
        try
        {
            RecordStore openRecordStore = null;
            if ( s == "DataForRF" )
            {
                openRecordStore = RecordStore.openRecordStore( s, "Gameloft SA", "RF MANAGER 09" );
            }
            else
            {
                openRecordStore = RecordStore.openRecordStore( s, true );
            }
            
            if ( b == true )
            {
                if ( openRecordStore.getNumRecords() > 0 )
                {
                    openRecordStore.setRecord( 1, recordData, 0, recordData.length );
                    openRecordStore.closeRecordStore();
                    return true;
                }
                openRecordStore.addRecord( recordData, 0, recordData.length );
                openRecordStore.closeRecordStore();
                return true;
            }
            else
            {
                if ( openRecordStore.getNumRecords() > 0 )
                {
                    openRecordStore.getRecord( 1, recordData, 0 );
                    openRecordStore.closeRecordStore();
                    return true;
                }
                openRecordStore.closeRecordStore();
                return false;
            }
        }
        catch ( Exception x )
        {
            return false;
        }
    }
    
    // Average of the eight largest of the first 21 values
    private static byte averageOfTopEight( final int[] array )
    {
        final int[] array2 = new int[8];
        short n = 0;
        for ( int i = 0; i < 8; ++i )
        {
            array2[i] = 0;
        }
        
        for ( int i = 0; i < 21; ++i )
        {
            int n2 = 7;
            for ( int j = 7; j >= 0; --j )
            {
                if ( array[i] <= array2[j] )
                {
                    n2 = j + 1;
                    break;
                }

                n2 = 0;
            }
            
            if ( n2 != 8 )
            {
                for ( int j = 7; j > n2; --j )
                {
                    array2[j] = array2[j - 1];
                }
                array2[n2] = array[i];
            }
        }
        
        for ( int i = 0; i < 8; ++i )
        {
            n += array2[i];
        }
        
        return (byte)( n / 8 );
    }
    
    private static int averageEntryValue( final int n )
    {
        final int[] array = new int[21];
        for ( int i = 0; i < ( ( countEntries() > 21 ) ? 21 : countEntries() ); ++i )
        {
            array[i] = recordData[140 + i * 39 + n];
        }
        
        return averageOfTopEight( array );
    }
    
    private static String readName()
    {
        readBuffer.delete( 0, readBuffer.length() );
        int n = 0;
        final byte b = recordData[n++];
        for ( int i = 0; i < b; ++i )
        {
            readBuffer.append( (char) recordData[n++] );
        }
        
        return readBuffer.toString();
    }
    
    private static String readInitials()
    {
        readBuffer.delete( 0, readBuffer.length() );
        int n = 21;
        for ( int i = 0; i < 3; ++i )
        {
            readBuffer.append( (char) recordData[n++] );
        }
        
        return readBuffer.toString();
    }
    
    private static String readEntryName( final int n )
    {
        readBuffer.delete( 0, readBuffer.length() );
        int i = 140 + n * 39 + 19;
        final byte b = recordData[i++];
        for ( int k = 0; k < b; ++k )
        {
            readBuffer.append( (char) recordData[i++] );
        }
        
        return readBuffer.toString();
    }
    
    // Counts the 30 entry slots whose 16-bit marker is not -1
    private static int countEntries()
    {
        int n = 0;
        for ( int i = 0; i < 30; ++i )
        {
            final short n3 = (short)( ( ( recordData[141 + i * 39] & 0xFF ) << 8 ) + ( recordData[142 + i * 39] & 0xFF ) );
            if ( n3 != -1 )
            {
                ++n;
            }
        }
        
        return n;
    }
    
    private static void drawRegistration()
    {
        if ( needsRepaint )
        {
            prepareFrame( true, false );
            needsRepaint = false;
        }
        
        if ( ! backgroundCached )
        {
            graphics.setClip( 0, 0, 176, 205 );
            drawBackground();
        }
        
        final long n = System.currentTimeMillis() - lastKeyTime;
        handleTextInput();
        
        fillBox( 3, 30, 165, 98, 4, Integer.MAX_VALUE, false, true );
        drawBorder( 3, 30, 165, 98, 4, 8962934 );
        fillBox( 3, 138, 165, 45, 4, Integer.MAX_VALUE, false, true );
        drawBorder( 3, 138, 165, 45, 4, 8962934 );
        drawTextBox( statusMessage, 88, 163, 9, 2, 2, 1, -1 );
        
        for ( int i = 0; i < 3; ++i )
        {
            drawTextBox( texts[549 + i], 88, fieldY[i] - 15, 9, 1, 2, 4, -1 );
            Player2.hud.icons.drawFrame( graphics, ( selectedField == i ) ? 5 : 13, 0, 11, fieldY[i] - 5, 0, 0 );
            String set = inputFields[i].toString();
            // Password fields are masked; the last character stays visible briefly while typing
            if ( i != 0 && inputFields[i].toString().length() > 0 )
            {
                final StringBuffer stringBuffer = new StringBuffer( "" );
                for ( int j = 0; j < set.length() - 1; ++j )
                {
                    stringBuffer.append( '*' );
                }
                if ( n <= 1200L && i == selectedField )
                {
                    stringBuffer.append( set.substring( set.length() - 1, set.length() ) );
                }
                else
                {
                    stringBuffer.append( '*' );
                }
                set = stringBuffer.toString();
            }
            
            if ( set.length() < 10 && selectedField == i )
            {
                if ( frameCounter % 10 < 5 )
                {
                    set = new StringBuffer().append( set ).append( "-" ).toString();
                }
                else
                {
                    set = new StringBuffer().append( set ).append( " " ).toString();
                }
            }
            
            drawText( graphics, set, 88, fieldY[i], 2, 2, 0 );
        }
        
        drawCommandBar( texts[555], true, true );
        if ( isKeyPressed( 8192 ) )
        {
            if ( validateRegistration().equals( "" ) )
            {
                userName = inputFields[0].toString();
                password = inputFields[1].toString();
                userId = randomRange( 0, 60000 );
                setState( 401 );
            }
            else
            {
                statusMessage = validateRegistration();
            }
        }
        else if ( isKeyPressed( 131072 ) && inputFields[selectedField].length() > 0 )
        {
            inputFull = false;
            inputFields[selectedField].deleteCharAt( inputFields[selectedField].length() - 1 );
        }
        else if ( isKeyPressed( 4096 ) )
        {
            inputFull = false;
            setState( 141 );
        }
        else if ( isKeyPressed( 65536 ) || isKeyPressed( 16384 ) )
        {
            inputFull = false;
        }
        
        selectedField = cycleSelection( 16384, 65536, selectedField, 3, true );
    }
    
    private static String validateRegistration()
    {
        if ( inputFields[0].length() < 4 )
        {
            return new StringBuffer().append( texts[549] ).append( " " ).append( texts[553] ).append( 4 ).toString();
        }
        if ( inputFields[1].length() < 6 )
        {
            return new StringBuffer().append( texts[550] ).append( " " ).append( texts[553] ).append( 6 ).toString();
        }
        if ( inputFields[2].length() < 6 )
        {
            return new StringBuffer().append( texts[551] ).append( " " ).append( texts[553] ).append( 6 ).toString();
        }
        if ( !inputFields[1].toString().equals( inputFields[2].toString() ) )
        {
            return texts[554];
        }
        return "";
    }
    
    // Multi-tap text entry on the numeric keypad
    private static void handleTextInput()
    {
        final int key = currentKey;
        if ( key != 0 && inputFields[selectedField].length() <= 10 )
        {
            final int j = keyToDigit( key );
            final long n = System.currentTimeMillis() - lastKeyTime;
            if ( j != -2 )
            {
                lastKeyTime = System.currentTimeMillis();
            }
            
            if ( j >= 0 && j <= 9 && ! inputFull )
            {
                if ( key != lastKey )
                {
                    if ( inputFields[selectedField].length() < 10 )
                    {
                        charIndex = 0;
                        inputFields[selectedField].append( keyChars[j - 0][0] );
                    }
                    else
                    {
                        inputFull = true;
                    }
                }
                else if ( key == lastKey && n > 200L )
                {
                    if ( n < 1200L )
                    {
                        charIndex = ++charIndex % keyChars[j - 0].length;
                        final int length;
                        inputFields[selectedField].setCharAt( ( ( length = inputFields[selectedField].length() ) == 0 ) ? 0 : ( length - 1 ), keyChars[j - 0][charIndex] );
                    }
                    else if ( inputFields[selectedField].length() == 10 )
                    {
                        inputFull = true;
                    }
                    else
                    {
                        charIndex = 0;
                        inputFields[selectedField].append( keyChars[j - 0][0] );
                    }
                }
                else
                {
                    lastKeyTime -= n;
                    currentKey = lastKey;
                }
                lastKey = key;
            }
            else
            {
                lastKey = -1;
            }
        }
    }
    
    private static char mapChar( final char c )
    {
        if ( c >= 'A' && c <= 'Z' )
        {
            return charMap[c - 'A'];
        }
        if ( c >= 'a' && c <= 'z' )
        {
            return charMap[c - 'a' + 26];
        }
        if ( c >= '0' && c <= '9' )
        {
            return charMap[c - '0' + 52];
        }
        return charMap[charMap.length - 1];
    }
    
    // Maps every character of charMap to its index written as three digits
    private static void buildCharCodes()
    {
        for ( int i = 0; i < charMap.length; ++i )
        {
            String s = "";
            switch ( new StringBuffer().append( i ).append( "" ).toString().length() )
            {
                case 1:
                {
                    s = "00";
                    break;
                }
                case 2:
                {
                    s = "0";
                    break;
                }
                case 3:
                {
                    s = "";
                    break;
                }
                default:
                {
                    s = "";
                    break;
                }
            }
            charCodes[charMap[i]] = new StringBuffer().append( s ).append( i ).toString();
        }
    }
    
    private static String substituteChars( final String s )
    {
        String s3 = "";
        for ( int i = 0; i < s.length(); ++i )
        {
            s3 = new StringBuffer().append( s3 ).append( mapChar( s.charAt( i ) ) ).toString();
        }
        
        return s3;
    }
    
    private static String toDigitCodes( final String s )
    {
        String s3 = "";
        for ( int i = 0; i < s.length(); ++i )
        {
            s3 = new StringBuffer().append( s3 ).append( charCodes[s.charAt( i )] ).toString();
        }
        return s3;
    }
    
    private static String decodeAlphaNumeric( final String s )
    {
        int n = 0;
        final String[] array = new String[s.length() / 3];
        String s2 = "";
        for ( int j = 0; j < array.length; ++j )
        {
            array[j] = s.substring( n, n + 3 );
            n += 3;
        }
        
        for ( int j = 0; j < array.length; ++j )
        {
            s2 = new StringBuffer().append( s2 ).append( decodeMap[Integer.parseInt( array[j] )] ).toString();
        }
        
        return urlEscape( s2 );
    }
    
    private static String urlEscape( final String s )
    {
        final StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < s.length(); ++i )
        {
            switch ( s.charAt( i ) )
            {
                case ' ':
                {
                    sb.append( "%20" );
                    break;
                }
                case '#':
                {
                    sb.append( "%23" );
                    break;
                }
                case '%':
                {
                    sb.append( "%25" );
                    break;
                }
                case '&':
                {
                    sb.append( "%26" );
                    break;
                }
                case '\'':
                {
                    sb.append( "%27" );
                    break;
                }
                case '+':
                {
                    sb.append( "%2b" );
                    break;
                }
                case ',':
                {
                    sb.append( "%2c" );
                    break;
                }
                case '.':
                {
                    sb.append( "%2E" );
                    break;
                }
                case '/':
                {
                    sb.append( "%2F" );
                    break;
                }
                case '<':
                {
                    sb.append( "%3c" );
                    break;
                }
                case '>':
                {
                    sb.append( "%3e" );
                    break;
                }
                case '[':
                {
                    sb.append( "%5b" );
                    break;
                }
                case '\\':
                {
                    sb.append( "%5c" );
                    break;
                }
                case ']':
                {
                    sb.append( "%5d" );
                    break;
                }
                case '^':
                {
                    sb.append( "%5e" );
                    break;
                }
                case '{':
                {
                    sb.append( "%7b" );
                    break;
                }
                case '}':
                {
                    sb.append( "%7d" );
                    break;
                }
                case '~':
                {
                    sb.append( "%7e" );
                    break;
                }
                default:
                {
                    sb.append( s.charAt( i ) );
                    break;
                }
            }
        }
        
        return sb.toString();
    }
    
    private static String encodeUrl( final String s )
    {
        buildCharCodes();
        return decodeAlphaNumeric( toDigitCodes( substituteChars( s ) ) );
    }
    
    private static void buildRequestUrl()
    {
        final String s1 = new StringBuffer().append( userName ).append( "/p/" ).append( password ).toString();
        final String s2 = new StringBuffer().append( s1 ).append( "/id/" ).append( userId ).toString();
        final String s3 = new StringBuffer().append( s2 ).append( "/s/" ).append( score * 10 >> 2 ).toString();
        final String s4 = new StringBuffer().append( s3 ).append( "/t/" ).append( playTime ).toString();
        final String s5 = new StringBuffer().append( s4 ).append( "/i/" ).append( requestCount ).toString();
        final String s6 = new StringBuffer().append( s5 ).append( "/l/en" ).toString();
        final String s7 = new StringBuffer().append( s6 ).append( "/w/176" ).toString();
        final String s8 = new StringBuffer().append( s7 ).append( "/h/205" ).toString();
        ++requestCount;
        final String s9 = encodeUrl( s8 );
        requestUrl = new StringBuffer().append( baseUrl ).append( s9 ).toString();
        storeRecord( true, new StringBuffer().append( "cl_sav" ).append( saveSlot ).toString() );
    }
    
    // Maps a key bit to its keypad digit, -2 for keys without one
    private static int keyToDigit( final int n )
    {
        int n2 = 0;
        switch ( n )
        {
            case 1:
            {
                n2 = 2;
                break;
            }
            case 2:
            {
                n2 = 3;
                break;
            }
            case 4:
            {
                n2 = 6;
                break;
            }
            case 8:
            {
                n2 = 9;
                break;
            }
            case 16:
            {
                n2 = 8;
                break;
            }
            case 32:
            {
                n2 = 7;
                break;
            }
            case 64:
            {
                n2 = 4;
                break;
            }
            case 128:
            {
                n2 = 1;
                break;
            }
            case 256:
            {
                n2 = 5;
                break;
            }
            case 1024:
            {
                n2 = 0;
                break;
            }
            default:
            {
                n2 = -2;
                break;
            }
        }
        return n2;
    }
}
