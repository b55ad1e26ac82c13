package unnamed;
import java.util.Vector;

public final class GameController implements NetworkLink, Labels
{
	public int cursor = -1;
	public int selectedItem;
	public int index2;
	private boolean active = false;
	public byte barMode = 5;
	private boolean isLoaded = false;
	private boolean active3 = false;
	private boolean isLocked = false;
	private boolean isShowingMenu = false;
	public short bonusTime;
	private static Vector menuList = new Vector(1);
	private static Vector pendingRemoves = new Vector(1);
    
	
	/**
	 * Queues the unit into menuList when loaded and into pendingRemoves when locked, showing a
	 * menu or active3; both may happen, each list gets its own entry. menuList uses the short
	 * 7-tile range, pendingRemoves the 14-tile range.
	 */
	private void addCandidate(BattleUnit p)
	{
		if (this.isLoaded)
			GameController.insertCandidate(GameController.menuList, p, true);
		if ((this.isLocked) || (this.isShowingMenu) || (this.active3))
			GameController.insertCandidate(GameController.pendingRemoves, p, false);
	}

	// Keeps the list ordered by priority (highest first), then by distance (nearest first)
	private static void insertCandidate(Vector list, BattleUnit entity, boolean checkTime)
	{
		int typeId = entity.kind;
		// The player's own unit is never a candidate.
		if (entity.roleId == AppConfig.GameWorld.roleId)
			return;
		// Only kinds 1 to 5 are ranked; priorityOf has no value for other kinds.
		if ((typeId != 1) && (typeId != 3) && (typeId != 2) && (typeId != 4) && (typeId != 5))
			return;
		ItemEntry tEntry = new ItemEntry();
		tEntry.timestamp = GameController.distanceTo(entity);
		tEntry.count = entity.roleId;
		tEntry.kind = entity.kind;
		tEntry.level = entity.tileX;
		tEntry.slot = entity.tileY;
		tEntry.visible = entity.hidden;
		// Type 2 ranks 1 when its hidden flag is set, otherwise 3; kind 3 ranks 3, kind 1 ranks 2,
		// kinds 4 and 5 rank 0.
		tEntry.flags = GameController.priorityOf(tEntry);
		if (!GameController.isInRange(tEntry, checkTime))
			return;
		ItemEntry tEntry2;
		int len = list.size();
		if (len == 0)
		{
			list.addElement(tEntry);
			return;
		}
		// An entry ranking below or tied and not nearer than every existing entry is appended at
		// the end; ties in both priority and distance go after existing entries.
		for (int i = 0; i < len; i++) 
		{
			tEntry2 = (ItemEntry)list.elementAt(i);
			if ((tEntry.flags > tEntry2.flags) || (((tEntry.flags == tEntry2.flags) && (tEntry.timestamp < tEntry2.timestamp))))
            {				
                list.insertElementAt(tEntry, i);
                return;
            }            
			else
                if (i == len - 1)
                {
                    list.addElement(tEntry);
                    return;
                }
		}
	}
	
	// Picks a candidate from the list and registers it with the game world; returns its index or -1
	private static int selectCandidate(Vector list, int skip, int minPriority, int fallbackPriority, boolean strictRange)
	{		
		int msize = list.size();
		int bestIdx, bestPriority;
		bestIdx = -1;
        // An empty list selects nothing, but the radar icons are still refreshed when a chat index
        // is set.
        if (msize == 0)
		{
			if (GameState.getInstance().chatIndex >= 0)
				AppConfig.GameWorld.updateRadarIcons();
			return -1;
		}		
		// In non-strict mode this holds the smallest distance seen so far; starting at 0x31 (49)
		// means units 49 or more tiles away are never picked.
		bestPriority = 0x31;
		// A skip past the end wraps to the first entry.
		if (skip >= msize)
			skip = 0;
		// If no entry from skip onward meets the priority rule, skip resets to 0 so the search
		// wraps to the start of the list instead of failing.
		if (strictRange)
        {
			boolean tobool2 = false;
			int tCount2 = 0;
			while (tCount2 < msize)
			{
				ItemEntry tmpEntry = (ItemEntry)list.elementAt(tCount2);
				if (((tCount2 >= skip) && (tmpEntry.flags >= minPriority) && (fallbackPriority == -1)) || ((fallbackPriority >= 0) && (tmpEntry.flags <= fallbackPriority)))
					tobool2 = true;
				tCount2++;
			}
            if (!tobool2)
            {
                skip = 0;
            }
		}
        ItemEntry incoming;
        byte incomingPriority;
        int incomingTimestamp;
		// Strict mode takes the first matching entry in list order, which is already priority then
		// distance; non-strict takes the nearest entry at or above minPriority.
		for (int i = 0; i < msize; i++) 
		{            
			incoming = (ItemEntry)list.elementAt(i);
			if ((i >= skip) && (incoming.flags >= minPriority))
			{
				incomingPriority = incoming.flags;
				incomingTimestamp = incoming.timestamp;
				if (strictRange)
                {
					if (((incomingPriority >= minPriority) && (fallbackPriority == -1)) || ((fallbackPriority >= 0) && (incomingPriority <= fallbackPriority)))
					{
						bestIdx = i;
						break;
					}
				}
                else
                    if (incomingTimestamp < bestPriority)
                    {
                        bestIdx = i;
                        bestPriority = incomingTimestamp;
                    }
			}
		}
        if (bestIdx != -1)
        {
            incoming = (ItemEntry)list.elementAt(bestIdx);        
            if (incoming != null)
            {
             byte bestType = incoming.kind;
             int bestId = incoming.count;
            // Each kind is looked up in its own map by the unit's role id; if that map is null
            // nothing is registered but the index is still returned.
            if ((bestType == 2) && (GameState.getInstance().itemMap != null))
                AppConfig.GameWorld.registerEntity((BattleUnit)(BaseUnit)GameState.getInstance().itemMap.get(bestId));
            else
                if ((bestType == 3) && (GameState.getInstance().shopMap != null))
                    AppConfig.GameWorld.registerBullet((Monster)GameState.getInstance().shopMap.get(bestId));
                else
                    if ((bestType == 1) && (GameState.getInstance().skillMap != null))
                        AppConfig.GameWorld.registerItem((Npc2)GameState.getInstance().skillMap.get(bestId));
                    else
                        if ((bestType == 4) && (GameState.getInstance().friendMap != null))
                            AppConfig.GameWorld.registerProjectile((Bag)GameState.getInstance().friendMap.get(bestId));
                        else
                            if ((bestType == 5) && (GameState.getInstance().guildMap != null))
                            {
                                AppConfig.GameWorld.registerTile((Building)GameState.getInstance().guildMap.get(bestId));
                            }

            return bestIdx;
            }
        }
        return bestIdx;        
	}
	
	// Manhattan distance in tiles to the player
	private static int distanceTo(BattleUnit unitA)
	{
		// Example: unit at (5,9), player at (8,7) gives 3 + 2 = 5.
		return (int)(ScreenManager.abs(unitA.tileX - AppConfig.GameWorld.tileX) + ScreenManager.abs(unitA.tileY - AppConfig.GameWorld.tileY));
	}
	
	private static byte priorityOf(ItemEntry p) 
	{
		byte priority = -1;
		byte type = p.kind;
		if (type == 3) 
		{
			priority = 3;
		}
		
		if (type == 2)
		{
			if (p.visible)
				priority = 1;
			else 
				priority = 3;
		}
		
		if (type == 1)
		{
			priority = 2;
		}
		
		if (type == 4 || type == 5)
		{			
			priority = 0;
		}

		return priority;
	}

	private static boolean isInRange(ItemEntry p, boolean checkFront)
	{
		return GameController.withinRange(p.level, p.slot, checkFront);
	}
	
	private static boolean withinRange(byte u, byte v, boolean checkFront)
	{	
		int r = 7;
		int c = 7;
		if (!checkFront)
		{
			r = 14;
			c = 14;
		}
		int[] bbox = GameController.computeBounds(r, c, checkFront);
		return ScreenManager.contains(bbox, u, 1, v, 1);
	}

	// Tile area around the player, clipped to the visible map
	private static int[] computeBounds(int rectCol, int rectRow, boolean checkFront)
	{
		//bbox[] = {x,y,w,h}
		int[] bbox = new int[4];
		byte orientX = AppConfig.GameWorld.tileX;
		byte orientY = AppConfig.GameWorld.tileY;
		
		// Facing 1 puts the box above the player, facing 2 below, 3 to the left, 4 to the right;
		// for 3 and 4 the row and column sizes swap because the box lies sideways.
		if (AppConfig.GameWorld.facing == 1)
		{
			if (checkFront)
			{
				bbox[0] = orientX - rectCol / 2; //x
				bbox[1] = orientY - rectRow; //y
			}
			else
			{
				bbox[0] = orientX - rectCol / 2; //x
				bbox[1] = orientY - rectRow / 2; //y
			}
			bbox[2] = bbox[0] + rectCol; //RIGHT AKA X2
			bbox[3] = bbox[1] + rectRow; //bottom aka y2
		}	
		else if (AppConfig.GameWorld.facing == 2)
		{
			if (checkFront)
			{
				bbox[0] = orientX - rectCol / 2;
				bbox[1] = orientY;				
			}
			else
			{
				bbox[0] = orientX - rectCol / 2;
				bbox[1] = orientY - rectRow / 2;				
			}
			
			bbox[2] = bbox[0] + rectCol; //right aka x2
			bbox[3] = bbox[1] + rectRow; //bottom aka y2
		}		
		else if (AppConfig.GameWorld.facing == 3)
		{
			if (checkFront)
			{
				bbox[0] = orientX - rectRow;
				bbox[1] = orientY - rectCol / 2;				
			}
			else
			{
				bbox[0] = orientX - rectRow / 2;
				bbox[1] = orientY - rectCol / 2;
			}
			bbox[2] = bbox[0] + rectRow; //Right
			bbox[3] = bbox[1] + rectCol; //Bottom
		}
		else if (AppConfig.GameWorld.facing == 4)
		{
			if (checkFront)
			{
				bbox[0] = orientX;
				bbox[1] = orientY - rectRow / 2;
			}
			else
			{
				bbox[0] = orientX - rectCol / 2;
				bbox[1] = orientY - rectRow / 2;
			}
			bbox[2] = bbox[0] + rectRow; //Right
			bbox[3] = bbox[1] + rectCol; //bottom
		}
		// hp and mp are used as the view origin in pixels; dividing by 16 turns them into tile
		// coordinates before clipping the box to the view.
		bbox[0] = Math.max(bbox[0], GameState.getInstance().hp / 16);
        bbox[1] = Math.max(bbox[1], GameState.getInstance().mp / 16);
        bbox[2] = Math.min(bbox[2], (GameState.getInstance().hp + GameMap.instance.viewW) / 16);
        bbox[3] = Math.min(bbox[3], (GameState.getInstance().mp + GameMap.instance.viewH) / 16);
		if (!checkFront)
        {
			// When checkFront is false the facing-based box is discarded and the whole visible
			// view is used instead, so the 14-tile size has no effect. Example: hp 160, viewW 240
			// gives x 10 to 25.
			bbox[0] = (GameState.getInstance().hp / 16);
			bbox[1] = (GameState.getInstance().mp / 16);
			bbox[2] = ((GameState.getInstance().hp + GameMap.instance.viewW) / 16);
			bbox[3] = ((GameState.getInstance().mp + GameMap.instance.viewH) / 16);
        }
		// Converts the right and bottom edges into width and height so the array matches the
		// {x,y,w,h} layout that contains expects.
		bbox[2] = bbox[2] - bbox[0];
		bbox[3] = bbox[3] - bbox[1];
		return bbox;
	}
}
