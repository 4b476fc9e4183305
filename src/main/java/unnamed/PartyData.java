/*
 * Keeps the party's state: member units, money, stacks of items and equipment, and three reserved
 * bytes. Each stack is a byte[2] of {id, count}. Money is clamped to 0..maxMoney, a stack that
 * grows is clamped to 99, and a stack that empties is dropped. getThings and getEquipments turn
 * stacks into database objects, while toBytes and fromBytes write and read the whole state in one
 * fixed order, with each member saving and loading itself.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PartyData {
	
	/**
	 * BattleCanvas members; findMember matches them on character.id.
	 */
	public Vector objects = new Vector();
		
	public int money;	
	
	/**
	 * Each element is a byte[2] holding {id, count}; equipments uses the same shape.
	 */
	public Vector items = new Vector();
	
	public Vector equipments = new Vector();
			
	/**
	 * Only copied in and out of the save layout by this class.
	 */
	public byte[] reserved = new byte[ 3 ];
	
	/**
	 * Starting money is read from GameScreen.instance, so GameScreen.instance must already exist
	 * when a party is created.
	 */
	public PartyData(){
		money = GameScreen.instance.startMoney;
	}
	/**
	 * Money is capped at GameScreen.instance.maxMoney; for example 8 + 5 with a cap of 10 leaves
	 * 10.
	 */
	public final void addMoney( int amount ){
		money+= amount;
		if ( money > GameScreen.instance.maxMoney )
			money = GameScreen.instance.maxMoney;
	}
	
	/**
	 * Money never goes below zero; for example 3 - 5 leaves 0.
	 */
	public final void spendMoney( int amount ){
		money -= amount;
		if ( money < 0 )
			money = 0;
	}
	
	/**
	 * Linear search that returns the first member with that id, or null.
	 */
	public final BattleCanvas findMember( int scene ){
		for ( int i = 0 ; i < objects.size() ; i ++ ){
			BattleCanvas instance = (BattleCanvas) objects.elementAt(i);
			if ( instance.character.id == scene )
				return instance;
		}	
		return null;
	}
	
	public final void addMember( BattleCanvas instance ){
		objects.addElement( instance );
	}
	
	/**
	 * When no member matches, null is passed to removeElement and nothing is removed.
	 */
	public final void removeMember( int id ){
		BattleCanvas instance = findMember( id );
		objects.removeElement(instance);
	}
	
	/**
	 * Items are keyed by elementType and equipment by index; any other type has count 0.
	 */
	public final int getAmount( Object obj ){		
		if ( obj instanceof Item )
			return getItemCount( ((Item)obj).elementType );
		else if ( obj instanceof ObjectDef )
			return getEquipmentCount( ((ObjectDef)obj).index );
		return 0;
	}
	
	private int getEquipmentCount( byte scene ){
		byte[] details = findEquipment(scene);
		if ( details != null )
			return details[1];
		return 0;
	}
	
	private int getItemCount( byte scene ){
		byte[] details = findItem(scene);
		if ( details != null )
			return details[1];
		return 0;
	}
	
	/**
	 * Adds one of the given thing; other types are ignored.
	 */
	public final void addItem( Object obj ){		
		if ( obj instanceof Item )
			addItem( ((Item)obj).elementType  , (byte) 1 );
		else if ( obj instanceof ObjectDef )
			addEquipment( ((ObjectDef)obj).index  , (byte) 1 );
	}
	
	/**
	 * A new id starts a stack with count as given. An existing stack adds count and is capped at
	 * 99, so 95 + 10 gives 99.
	 */
	public final void addItem( byte scene , byte count ){		
		byte[] details = findItem(scene);
		if ( details == null ){
			details = new byte[2];
			details[0] = scene;
			details[1] = count;
			items.addElement( details );
		}else{
			details[1] += count;
			if ( details[1] > 99 )
				details[1] = 99;
		}		
	}
	
  
	/**
	 * Unknown ids are ignored; a stack at 0 or below is dropped, so 2 - 3 removes it.
	 */
	public final void removeItem( byte scene , byte count ){
		byte[] details = findItem(scene);
		if ( details != null ){
			details[1] -= count;
			if ( details[1] <= 0 )
				items.removeElement(details);
		}
	}
		
	/**
	 * Returns the live array, so changing it changes the stored stack.
	 */
	public final byte[] findItem( byte scene ){
		for ( int i = 0;i < items.size() ; i ++ ){
			byte[] details = (byte[])items.elementAt(i);
			if ( details[0] == scene )
				return details;
		}
		return null;
	}
		
	public final void addEquipment( byte scene , byte count ){
		byte[] details = findEquipment(scene);
		if ( details == null ){
			details = new byte[2];
			details[0] = scene;
			details[1] = count;
			equipments.addElement( details );
		}else{
			details[1] += count;
			if ( details[1] > 99 )
				details[1] = 99;
		}		
	}
		
	
	public final void removeEquipment( byte scene , byte count ){
		byte[] details = findEquipment( scene );
		if ( details != null ){
			details[1] -= count;
			if ( details[1] <= 0 )
				equipments.removeElement( details );
		}
	}
				
	private byte[] findEquipment( byte scene ){
		for ( int i = 0;i < equipments.size() ; i ++ ){
			byte[] details = (byte[])equipments.elementAt(i);
			if ( details[0] == scene )
				return details;
		}
		return null;
	}
		
	/**
	 * Keeps the order of items and drops the counts; getEquipments does the same for equipment.
	 */
	public final Vector getThings(){
		Vector v = new Vector();
		for ( int i = 0;i < items.size() ; i ++ ){
			byte[] details = (byte[])items.elementAt(i);
			v.addElement( GameScreen.instance.database.getThing(  details[0] ) );
		}
		return v;
	}	
	
	public final Vector getEquipments(){
		Vector v = new Vector();
		for ( int i = 0;i < equipments.size() ; i ++ ){
			byte[] details = (byte[])equipments.elementAt(i);
			v.addElement( GameScreen.instance.database.loadEquipment(  details[0] ) );
		}
		return v;
	}	
	
	/**
	 * Writes a count byte and then each {id, count} pair; readItemList reads back the same shape.
	 */
	private static void writeItemList( DataOutputStream outstream , Vector details ){
		try{
			outstream.writeByte( details.size() );
			for ( int i = 0 ; i < details.size() ; i ++ ){
				byte[] datum = (byte[]) details.elementAt(i);
				outstream.write( datum );
			}
		}catch( IOException e ) { e.printStackTrace(); }
	}

	private static void readItemList( Vector details , DataInputStream instream ){
		try{
			int count = instream.readByte();
			for ( int i = 0 ; i < count ; i ++ ){
				byte[] datum = new byte[2];
				instream.readFully(datum);
				details.addElement( datum );
			}
		}catch( IOException e ) { e.printStackTrace(); }
	
	}
	
	/**
	 * Layout: object count byte, money int, 3 reserved bytes, each object's save data, the item
	 * list, then the equipment list; fromBytes must read in the same order.
	 */
	public final byte[] toBytes() {
		try{
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			DataOutputStream dataout = new DataOutputStream( outstream );
			// The member count is one byte, read back as a signed byte in fromBytes.
			dataout.writeByte( objects.size() );
			dataout.writeInt( money );
			dataout.write( reserved );
			for ( int i = 0 ; i < objects.size() ; i ++ ){
				BattleCanvas object = (BattleCanvas) objects.elementAt(i);
				object.save( dataout );
			}		
			writeItemList( dataout , items );
			writeItemList( dataout , equipments );
			// Flushed before toByteArray so all written data reaches the buffer.
			dataout.flush();
			byte[] bytes = outstream.toByteArray();
			dataout.close();
			outstream.close();
			return bytes;			
		}catch( Exception e ) {e.printStackTrace();}
		return null;
	}
	
	/**
	 * Each BattleCanvas constructor reads its own save data from the stream, so members must come
	 * before the stack lists. Loaded members and stacks are appended to the current vectors; they
	 * do not replace them.
	 */
	public final void fromBytes(byte[] bytes , CharacterScreen screen ) {	
		try{
			ByteArrayInputStream instream = new ByteArrayInputStream(bytes);
			DataInputStream datain = new DataInputStream( instream );
			byte count = datain.readByte();
			money = datain.readInt();
			datain.readFully(reserved);
			for ( int i = 0; i < count ; i ++ ){
				BattleCanvas canvas = new BattleCanvas( screen , datain );
				objects.addElement( canvas );
			}
			readItemList( items , datain );
			readItemList( equipments , datain );			
			datain.close();
			instream.close();
		} catch(Exception e ) {e.printStackTrace();}
	}
}
