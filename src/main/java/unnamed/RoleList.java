/*
 * Keeps actors in a singly linked chain through Actor.next and counts each one appended.
 */
package unnamed;

public final class RoleList {
	public Actor head;
	public int count;

	public final void addRole(Actor actor) {
		if(this.head == null) {
			this.head = actor;
			System.out.println("add new role");
		} else {
			// An actor whose state is below 2, other than -1 or -2, is dropped when a listed actor
			// already has that state. The head is added without this check.
			if (actor.state != -1 && actor.state != -2 && actor.state < 2 && this.findRole(actor.state) != null) {
				return;
			}
			Actor t;
			for(t = this.head; t.next != null; t = t.next) {
				;
			}
			t.next = actor;
		}
		this.count++;
	}
	
	
	public final Actor findRole(int roleId) {
		for (Actor a = this.head; a != null; a = a.next) {
			if (a.state == roleId) {
				return a;
			}
		}
		return null;
	}
	
	public final void clear() {
		if (this.head == null) {
			return;
		}
		this.head.next = null;
		this.head = null;
		this.count = 0;
	}
}
