// File: Creature.java
// Purpose: One who fights in a level, the hero's character or a monster:
//          its attack, its defence, and its health out of its most.
public final class Creature {
    public int attack;
    public int defense;
    public int maxHealth;
    public final Points health = new Points();

    public Creature(int attack, int defense, int maxHealth) {
        this.attack = attack;
        this.defense = defense;
        this.maxHealth = maxHealth;
        this.health.value = maxHealth;
    }

    // Takes what the attacker's blow does past this one's defence off its health; returns it.
    public final int takeBlow(int blow) {
        int damage = Math.max(0, blow - this.defense);
        this.health.value = Math.max(0, this.health.value - damage);
        return damage;
    }

    // A count that goes up and down, as health does.
    public static final class Points {
        public int value;
    }
}
