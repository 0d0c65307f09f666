package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    public RecordStorage( TextLoader loader ) {
        _loader = loader;
    }

    public final byte saveNewName( String name, String[] names ) {
        RecordStore recordStore = null;
        byte status = 1;

        String oldest = null;

        if (name.length() == 0 || name.equals(_loader.getLine(24)))
            status = -1;
        else {
            try {
                recordStore = RecordStore.openRecordStore( "names", true );
            } catch (Exception e) {
                status = -1;
            }
        }

        if (status == 1) {
            ByteArrayInputStream bais = null;
            DataInputStream dis       = null;

            try {
                try {
                    // On a new store record 1 does not exist yet, so this throws and the catch
                    // below writes a list holding only this name.
                    byte[] entries = recordStore.getRecord( 1 );
                    bais = new ByteArrayInputStream( entries );
                    dis  = new DataInputStream( bais );

                    byte count = dis.readByte();
                    boolean updateRecord = false;

                    // Each save puts its name first, so entries run newest to oldest. After this
                    // loop, oldest therefore holds the last stored name that is not in names,
                    // which is the oldest name not in use.
                    for (int i = 0; i < count; ++i) {
                        String value = dis.readUTF();

                        // name already exists
                        if ( value.equals(name) ) {
                            updateRecord = true;
                        }

                        boolean nameLive = false;
                        for (int j = 0; !nameLive && j < names.length; ++j) {
                            if (names[ j ] != null && names[ j ].equals( value )) {
                                nameLive = true;
                            }
                        }

                        if (!nameLive) {
                            oldest = value;
                        }
                    }
                    dis.close();
                    bais.close();
                    bais = null;
                    dis  = null;

                    // A duplicate is checked before the full-list case, so saving an existing name
                    // returns -2 even when 10 names are stored.
                    if (updateRecord) {
                        status = -2;
                    } else if (count == 10 && oldest == null) {
                        status = -3;
                    } else {
                        boolean shift = false;

                        // Below 10 the count grows by one, so a stored count of 4 becomes 5: the
                        // new name plus 4 copied entries. At 10 the count stays the same and the
                        // copy loop skips oldest instead.
                        if (count < 10)
                            count += 1;
                        else
                            shift = true;

                        ByteArrayOutputStream baos = null;
                        DataOutputStream dos       = null;

                        baos = new ByteArrayOutputStream();
                        dos  = new DataOutputStream( baos );
                        dos.writeByte( count );
                        dos.writeUTF( name );

                        // The first stream was closed, so the entries are read again from the
                        // start, skipping the count byte.
                        bais = new ByteArrayInputStream( entries );
                        dis  = new DataInputStream( bais );

                        // skip the stored count
                        dis.readByte();

                        int written = 0;
                        // count - 1 old entries follow the new name. In the shift case, meeting
                        // oldest decrements i so the loop reads one entry more. With 10 stored and
                        // oldest at position 3, positions 0-2 and 4-9 are copied.
                        for (int i = 0; i < count - 1; ++i) {
                            String value = dis.readUTF();

                            if (!shift || !value.equals(oldest)) {
                                dos.writeUTF( value );
                                ++written;
                            } else
                                --i;
                        }

                        if (shift && written < count)
                            dos.writeUTF( oldest );

                        dis.close();
                        bais.close();
                        dos.close();
                        baos.close();

                        byte[] data = baos.toByteArray();
                        recordStore.setRecord( 1, data, 0, data.length );
                    }
                }
                catch (Exception e) {
                    // Reached on any failure above, including a missing record 1. The list is
                    // rewritten as this name alone with count 1, and status stays 1 unless this
                    // write also fails.
                    try {
                        ByteArrayOutputStream baos = null;
                        DataOutputStream dos       = null;

                        baos = new ByteArrayOutputStream();
                        dos  = new DataOutputStream( baos );

                        dos.writeByte( 1 );
                        dos.writeUTF( name );

                        dos.close();
                        baos.close();

                        byte[] data = baos.toByteArray();
                        // Record 1 is replaced when it exists but could not be read or written.
                        if (recordStore.getNumRecords() > 0)
                            recordStore.setRecord( 1, data, 0, data.length );
                        else
                            recordStore.addRecord( data, 0, data.length );
                    } catch (Exception e2) { status = -1; }
                }
            } finally {
                // recordStore is non-null here because status 1 means the open succeeded.
                try { recordStore.closeRecordStore(); } catch (Exception e) {}
            }
        }

        return status;
    }

    /**
     * Inserts score into a table kept in descending order with at most 10 rows, and returns true
     * when the score lands first or the table was empty. Only a strictly greater score takes a
     * slot, so a tie goes below the equal score. With 10 rows and a score that beats none, the
     * table is rewritten unchanged.
     */
    public final boolean saveScore( String name, int score ) {
        boolean newHigh = false;

        String[] names = null;
        int[]   scores = null;

        // A missing store, missing record or unreadable record gives null here, and that case
        // starts a fresh one-row table below.
        Object[][] pairs = loadScores();
        if (pairs != null) {
            names  = new String[ pairs.length ];
            scores = new int[   names.length ];

            for (int i = 0; i < names.length; ++i) {
                scores[ i ] = ((Integer)pairs[ i ][ 0 ]).intValue();
                names[  i ] = (String)pairs[ i ][ 1 ];
            }
        }

        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore( "rank", true );
        } catch (Exception e) {
            recordStore = null;
        }

        if (recordStore != null) {
            if (names != null) {
                int[]     newScores;
                String[]  newNames;

                // Below 10 rows, one extra slot holding Integer.MIN_VALUE and a null name is
                // added, so a score lower than all others still gets a place at the end.
                if (scores.length == 10) {
                    newScores = scores;
                    newNames  = names;
                } else {
                    newScores = new int[   scores.length + 1 ];
                    newNames  = new String[ names.length + 1 ];

                    for (int i = 0; i < scores.length; ++i) {
                        newScores[ i ] = scores[ i ];
                        newNames[  i ] = names[  i ];
                    }
                    newScores[ scores.length ] = Integer.MIN_VALUE;
                    newNames[  names.length  ] = null;
                }

                // Worked example: the scores 50,30 become 50,30,MIN. A score of 40 first beats 30
                // at i=1; the shift copies 30 into slot 2, and 40 goes into slot 1, giving
                // 50,40,30. With 10 rows the shift drops the last row.
                for (int i = 0; i < newScores.length; ++i) {
                    if (score > newScores[ i ]) {
                        if (i == 0)
                            newHigh = true;

                        for (int j = newScores.length - 1; j > i; --j) {
                            newScores[ j ] = newScores[ j - 1 ];
                            newNames[  j ] = newNames[  j - 1 ];
                        }

                        newScores[ i ] = score;
                        newNames[  i ] = name;

                        break;
                    }
                }

                scores = newScores;
                names  = newNames;
            } else {
                scores = new int[ 1 ];
                names  = new String[ 1 ];

                names[  0 ] = name;
                scores[ 0 ] = score;

                newHigh = true;
            }

            try {
                ByteArrayOutputStream baos = null;
                DataOutputStream dos       = null;

                baos = new ByteArrayOutputStream();
                dos  = new DataOutputStream( baos );

                // The layout is an int row count, then for each row an int score and a UTF name,
                // which is what loadScores parses.
                dos.writeInt( scores.length );

                for (int i = 0; i < scores.length; ++i) {
                    dos.writeInt( scores[ i ] );
                    dos.writeUTF( names[ i ] );
                }

                dos.close();
                baos.close();

                byte[] data = baos.toByteArray();
                // Record 1 is replaced when it exists, even if it could not be read, and added
                // otherwise.
                if (recordStore.getNumRecords() > 0)
                    recordStore.setRecord( 1, data, 0, data.length );
                else
                    recordStore.addRecord( data, 0, data.length );
            } catch (Exception e) {} finally {
                try { recordStore.closeRecordStore(); } catch (Exception e) {}
            }
        }

        return newHigh;
    }

    /**
     * Returns the "rank" table as rows of {Integer score, String name} in stored order. The store
     * is opened without creating it, so a missing store gives null. Any read error also gives
     * null, because pairs is only built after every row has been read.
     */
    public static Object[][] loadScores() {
        Object[][] pairs = null;

        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore( "rank", false );
        } catch (Exception e) {
            recordStore = null;
        }

        if (recordStore != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis       = null;

            byte[] entry = null;

            try {
                if ((entry = recordStore.getRecord( 1 )) != null) {
                    bais  = new ByteArrayInputStream( entry );
                    dis   = new DataInputStream( bais );

                    int length     = dis.readInt();
                    int[] scores   = new int[    length ];
                    String[] names = new String[ length ];

                    for (int i = 0; i < length; ++i) {
                        scores[ i ] = dis.readInt();
                        names[  i ] = dis.readUTF();
                    }

                    dis.close();
                    bais.close();

                    pairs = new Object[ length ][ 2 ];

                    for (int i = 0; i < length; ++i) {
                        pairs[ i ][ 0 ] = new Integer( scores[ i ] );
                        pairs[ i ][ 1 ] = names[ i ];
                    }
                }
            } catch (Exception e) {} finally {
                try { recordStore.closeRecordStore(); } catch (Exception e) {}
            }
        }

        return pairs;
    }

    public final String[] loadNames() {
        String[] names = null;

        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore( "names", true );
        } catch (Exception e) {
            recordStore = null;
        }

        if (recordStore != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis       = null;

            try {
                byte[] entries = recordStore.getRecord( 1 );
                bais = new ByteArrayInputStream( entries );
                dis  = new DataInputStream( bais );

                byte count = dis.readByte();

                names = new String[ count + 1 ];

                names[ 0 ] = _loader.getLine( 24 );
                for (int i = 1; i < count + 1; ++i)
                    names[ i ] = dis.readUTF();

                dis.close();
                bais.close();
            } catch (Exception e) {
                names = new String[ 1 ];
                names[ 0 ] = _loader.getLine( 24 );
            } finally {
                try { recordStore.closeRecordStore(); } catch (Exception e) {}
            }
        }

        return names;
    }

    /**
     * Writes g.soundOn as a single boolean into record 1 of "opt", ignoring every error.
     */
    public static void saveOptions( GameView g ) {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore( "opt",  true );
        } catch (Exception e) {
            recordStore = null;
        }

        if (recordStore != null) {
            try {
                ByteArrayOutputStream baos = null;
                DataOutputStream dos       = null;

                baos = new ByteArrayOutputStream();
                dos  = new DataOutputStream( baos );

                dos.writeBoolean( g.soundOn );

                dos.close();
                baos.close();

                byte[] data = baos.toByteArray();

                // overwrite the record if it exists, add it otherwise
                try {
                    // getRecord(1) serves as an existence probe: it throws when record 1 is
                    // absent, and then the data is added as a new record instead.
                    recordStore.getRecord( 1 );
                    recordStore.setRecord( 1, data, 0, data.length );
                } catch (Exception e) {
                    recordStore.addRecord( data, 0, data.length );
                }
            } catch (Exception e) {} finally {
                try { recordStore.closeRecordStore(); } catch (Exception e) {}
            }
        }
    }

    /**
     * Reads soundOn back into g. If record 1 is missing or unreadable, the catch calls
     * saveOptions, which stores the current g.soundOn so that the next load finds it.
     */
    public final void loadOptions( GameView g ) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore( "opt", true );
        } catch (Exception e) {
            recordStore = null;
        }

        if (recordStore != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis       = null;

            try {
                byte[] options = recordStore.getRecord( 1 );
                bais = new ByteArrayInputStream( options );
                dis  = new DataInputStream( bais );

                g.soundOn = dis.readBoolean();

                dis.close();
                bais.close();
            } catch (Exception e) {
                saveOptions(g);
            } finally {
                try { recordStore.closeRecordStore(); } catch (Exception e) {}
            }
        }
    }

    private TextLoader _loader;

}
