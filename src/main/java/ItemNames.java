/**
 * Constant display table indexed by item type. Row 0 is an empty pair, and rows 1 to 14, the types
 * Player2.addItem accepts, each hold an item name and a short effect text.
 */
public interface ItemNames
{
	/*
	 * 道具
	 */
	String[][] names = new String[][]
	{
		new String[]
		{ "", "" },
		new String[]
		{ "削笔刀 ", "攻击力1 " },
		new String[]
		{ "水果刀 ", "攻击力2 " },
		new String[]
		{ "杀猪刀 ", "攻击力3 " },
		new String[]
		{ "青龙偃月刀 ", "攻击力6 " },
		new String[]
		{ "木盾 ", "降低1/4伤害 " },
		new String[]
		{ "皮盾 ", "降低1/3伤害 " },
		new String[]
		{ "钢盾 ", "降低1/2伤害 " },
		new String[]
		{ "财神符 ", "财源滚滚来 " },
		new String[]
		{ "衰神符 ", "衰神 " },
		new String[]
		{ "芙蓉姐姐符 ", "全体眩晕 " },
		new String[]
		{ "土地符 ", "无敌 " },
		new String[]
		{ "虞美人 ", "增加生命上限 " },
		new String[]
		{ "三叶草 ", "恢复生命值 " },
		new String[]
		{ "流油猪蹄 ", "回满生命值 " },
	};
}
