/*
 * Holds a team's cities, its gold clamped to 0..99999 and its morale clamped to 0..9. beginTurn
 * adds the summed supply of every city to gold, and updateMorale sets morale from the member
 * count. addCity stamps the city with this team's allegiance before adding it. A new squad starts
 * disabled, with gold and morale 0.
 */
package unnamed;

import java.util.Vector;

public final class Squad {
    private int gold;
    private int morale;
    private int team;
    private boolean enabled;
    private Vector members;
    public static final String[] heroNames = {"刘备", "曹操", "孙权", "刘表", "刘璋", ""};
    public static final String[] strategyNames = {"发展", "巩固", "道具", "武器", "征税", "进攻", "降防之计", "降税之计"};

    public Squad(int team) {
        this.team = team;
        this.enabled = false;
        this.members = new Vector(2, 2);
    }

    public final int getGold() {
        return this.gold;
    }

    public final void setGold(int gold) {
        if (gold < 0) {
            gold = 0;
        } else if (gold > 99999) {
            gold = 99999;
        }
        this.gold = gold;
    }

    public final void addGold(int gold) {
        // Adds, then clamps again: 99990 + 50 gives 99999, and a large negative amount floors at
        // 0.
        this.gold += gold;
        this.setGold(this.gold);
    }

    public final int getMorale() {
        return this.morale;
    }

    public final void setMorale(int morale) {
        if (morale < 0) {
            morale = 0;
        } else if (morale > 9) {
            morale = 9;
        }
        this.morale = morale;
    }

    public final void lowerMorale() {
        --this.morale;
        if (this.morale < 0) {
            this.morale = 0;
        }
    }

    // morale grows with the number of members
    public final void updateMorale() {
        // Example: 7 members give morale 6; with no members no branch matches and morale is left
        // unchanged.
        int count = this.members.size();
        if (count == 1) {
            this.setMorale(3);
        } else if (count == 2) {
            this.setMorale(4);
        } else if (count >= 3 && count <= 5) {
            this.setMorale(5);
        } else if (count >= 6 && count <= 8) {
            this.setMorale(6);
        } else if (count >= 9 && count <= 12) {
            this.setMorale(7);
        } else if (count >= 13 && count <= 16) {
            this.setMorale(8);
        } else if (count >= 17) {
            this.setMorale(9);
        }
    }

    public final void beginTurn() {
        int count = this.members.size();
        int total = 0;
        for (int i = 0; i < count; ++i) {
            City component = (City)this.members.elementAt(i);
            total += component.getSupply();
        }
        // The total goes through addGold, so it is clamped at 99999.
        this.addGold(total);
    }

    public final void addCity(City component) {
        component.setAllegiance((byte)this.team);
        // Duplicates are not checked here.
        this.members.addElement(component);
    }

    public final void removeCity(City component) {
        if (this.members.contains(component)) {
            // removeElement drops only the first match and leaves the city's allegiance as addCity
            // set it.
            this.members.removeElement(component);
        }
    }

    public final void clearCities() {
        this.members.removeAllElements();
    }

    public final City getCity(int index) {
        return (City)this.members.elementAt(index);
    }

    public final int getMemberCount() {
        return this.members.size();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
