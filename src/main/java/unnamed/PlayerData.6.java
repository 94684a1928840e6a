package unnamed;

public final class PlayerData implements Screen
{
	private City[]cities;
	private Faction[]players;
	private int alertCity=-1;
	private int selection;
	/**
	 * -1 means no city is set yet; the same holds for alertCity.
	 */
	private int capturedCity=-1;
	/**
	 * Maps a message id to its display text. Some texts are built from the current cities array.
	 */
	public final String getMessage(int messageId) {
		switch (messageId) {
				case 1:return "刘备：\n\t孔明，赤壁之战能大破曹军还有劳与军师。若不是军师那神来之笔的借东风，也不能够借来十万只箭来打那曹贼啊！如今曹贼必定不敢来袭，不知军师下一步有什么想法？";
				case 2:return "刘备：\n\t什么？休养生息？";
				case 3:return "刘备：\n\t虽说刚经历了一场大战，但是我军现在士气鼓舞，何不乘胜追击，直取曹操狗贼的老窝。";
				case 4:return "刘备：\n\t不知军师意下如何？";
				case 5:return "刘备：\n\t为何军师坐而不语，难道军师心里早有打算？不妨说来听听？";
				case 6:return "刘备：\n\t屯兵积粮？军师啊，汉帝如今还在那曹贼手里，让我坐立不安，早日破曹，汉帝方能早日安全啊！不如这样吧，咱们先从攻击附近的小城，这样不仅能屯兵积粮还能灭灭曹军的锐气！你说如何？";
				case 7:return "刘备：\n\t哈哈，那咱们就来看看附近有什么可以袭击的小城吧。";
				case 8:return "刘备：\n\t首先看看地图上的城池形式，插着红色小旗子的就是我们的城池。";
				case 9:return "插着红色旗子的是我方城池";
				case 10:return "刘备：\n\t再来吗，行军打仗之事，军师你是最在行的了。";
				case 11:return "刘备：\n\t零陵还未攻下，就有劳军师下令，进攻零陵吧。";
				case 12:return "刘备：\n\t\"进攻\"时只能选择与我方相邻的城池，军师一定要记住。现在选择“进攻”吧！不用担心，我已经派二弟三弟领军先行了，他们会接应你的。";
				case 13:return "选择\"进攻\"指令，开始战役吧！";
				case 14:return "刘备：\n\t军师果然厉害，摔傻了都学得这么快！看来我可以放心把军政大事都教给你了。";
				case 15:return "注意！城池的城防降低到0之后会被占领";
				case 16:return "刘备：\n\t军师要发展城池吗？发展之后城池的税收会高，税收可以在左上角的城池属性中查看。";
				case 17:return "刘备：\n\t军师干得漂亮！城池的税收提高之后，每个月月初获得的资金就会提高。有了钱我们就可以去花天酒……呃，就可以去扩充军备了。";
				case 18:return "\"发展\"指令可提高城池税收！";
				case 19:return "恭喜您看完提示，资金+1000";
				case 20:return "刘备：\n\t军师要巩固城防吗？城防非常重要！如果城防太低，就很容易被曹操啊孙权啊他们打下来，所以一定要记得巩固城防啊！军师你来试试吧";
				case 21:return "刘备：\n\t军师好厉害！不过巩固城防虽然重要，也要经常去“发展”城池啊！否则很快就没钱花了。";
				case 22:return "\"巩固\"指令可提高城池税收！";
				case 23:return "恭喜您看完提示，资金+500，本月行动次数+1";
				case 24:return "刘备：\n\t这里可以买到各种打仗必备的道具，不过最多只能带4个进战场。强化武器和防具用的宝石也可以买到。不过我们钱不多，还是不要乱花了，军师你随便看看就出来吧……";
				case 25:return "道具店可购买各种战斗用品！";
				case 26:return "恭喜您看完提示，资金+500，强化宝石+10";
				case 27:return "刘备：\n\t这里可以强化武器和防具，武器等级和防具等级高的话，二弟三弟上战场打人的时候就会更威猛！不过强化时需要强化宝石，如果不想买的话，就只能在战场上获得了。强化也是要钱的，军师也要注意。";
				case 28:return "武器店可强化武器防具，提高攻击力和最大生命值";
				case 29:return "恭喜您看完提示，资金+500，强化宝石+10";
				case 30:return "刘备：\n\t啊！军师你要征税吗？征税可以获得三倍于税收的资金，但会大幅降低城市的税收和城防，不是太缺钱的话还是不要征税为好。";
				case 31:return "\"征税\"指令可快速获得大量金钱，但会降低税收和城防！";
				case 32:return "恭喜您看完提示，资金+500，本月行动次数+1";
				case 33:return "刘备：\n\t唉，看来军师真是摔傻了……记住啊！插着红色旗子的城池才是我们的！进攻时只能进攻与我们相邻的城池！我还是替你自动移回自己的城池吧。唉，可怜的军师啊，当年那么聪明一个人……";
				case 34:return "插着红色旗帜的是我方城市！";
				case 35:return "只可进攻与我方相邻的城市！";
				case 36:return "刘备：\n\t好啦军师，我记得的东西可都教给你了，你学得很快，我也放心多了。我记得你以前好像说过什么“天下三分，先打刘璋”之类的话，不过也记不清了……总之，能不能一统三国重振汉室就全看你的了！";
			// Cases 100 to 102 index cities by capturedCity, so it must hold a valid index first;
			// the default -1 throws ArrayIndexOutOfBoundsException. The amount shown is 500 times
			// (level + 1), e.g. level 2 reads +1500.
			case 100:return "成功占领"+cities[capturedCity].getName()+
			",资金+"+500*(cities[capturedCity].getLevel()+1);
			case 101:return "成功占领"+cities[capturedCity].getName()+
			"，强化宝石+2";
			case 102:return "成功占领"+cities[capturedCity].getName()+
			"，本月行动次数+1";
				case 200:return "存储游戏成功！";
				case 201:return "游戏自动存储成功";
				case 300:return "升级武器成功！攻击力+2";
				case 301:return "升级防具成功！最大生命值+20";
				case 400:return "在天才军师诸葛亮（虽然摔傻了）的帮助下，刘备终于统一了三国乱世。从此重振汉室，一统三国。\n\n\n恭喜通关，感谢您的支持！";
				case 401:return "100年过去了……你居然还没通关？！我实在佩服你的耐心，不过很可惜，这游戏只能玩100年。不然你想啊，都100年了一群人还活蹦乱跳的到处乱打，那不成妖怪了么？所以，游戏结束！\n很遗憾你没有成功统一三国，不过我觉得你肯定是故意的。\n\n\n虽然没通关，不过仍然感谢您的支持，嘿嘿……";
				case 402:return "天才军师诸葛亮被摔傻之后，刘备军失去了主心骨。从此一路兵败如山倒，最后终于被彻底消灭了……\n\n\n游戏失败，不过不要气馁，继续一桶之旅吧！";
			// Needs alertCity set to a valid index; left at -1 this throws instead of returning
			// text.
			case 500:return cities[alertCity].getName()+
			"的城防过低，可能会被占领。请立刻巩固城防！";
			}
		// Any id without a case, such as 0, 37 or 103, yields null, so callers must check before
		// showing it.
		return null;
	}
}
